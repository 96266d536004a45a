/*
 * Draws two independent random fractions and passes each, with the x or y bounds, to
 * Interpolator.interpolate, storing the results in the particle's h and i fields.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import math.Interpolator;

import java.util.Random;

public final class PositionInitializer
    implements ParticleInitializer
{
    private float yMax;
    private float xMax;
    private float yMin;
    private float xMin;

    public PositionInitializer(float xMin, float xMax, float yMin, float yMax)
    {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        float finaly;
        // The bounds are passed max first, with the min repeated last.
        float finalx = Interpolator.interpolate(xMax, xMin, r.nextFloat(), xMin);
        p.h = finalx;
        finaly = Interpolator.interpolate(yMax, yMin, r.nextFloat(), yMin);
        p.i = finaly;
    }
}
