/*
 * Places a particle on an arc. A radius comes from Interpolator, and a whole-degree angle between
 * the bounds is turned into x and y with cosine and sine, stored in h and i. The angle plus 90 is
 * stored in f.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import math.Interpolator;

import java.util.Random;

public final class RadialPositionInitializer
    implements ParticleInitializer
{
    private float maxRadius;
    private float minRadius;
    private int maxAngle;
    private int minAngle;

    public RadialPositionInitializer(float minRadius, float maxRadius, int minAngle, int maxAngle)
    {
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        // Negative angles are raised by 360 until non-negative, then swapped if out of order: -90
        // and -45 become 270 and 315.
        for(; this.minAngle < 0; this.minAngle = this.minAngle + 360) { }
        for(; this.maxAngle < 0; this.maxAngle = this.maxAngle + 360) { }
        if(this.minAngle > this.maxAngle)
        {
            int tmp = this.minAngle;
            this.minAngle = this.maxAngle;
            this.maxAngle = tmp;
        }
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        float radius;
        radius = Interpolator.interpolate(maxRadius, minRadius, r.nextFloat(), minRadius);
        float finalAngle = minAngle;
        if(maxAngle != minAngle)
        {
            int diff = maxAngle - minAngle;
            // nextInt excludes its bound, so the angle lies from minAngle to maxAngle minus one.
            finalAngle = (float) (minAngle + r.nextInt(diff));
        }
        double finalx = (double)radius * Math.cos(Math.toRadians(finalAngle));
        double finaly = (double)radius * Math.sin(Math.toRadians(finalAngle));
        p.h = (float)finalx;
        p.i = (float)finaly;
        finalAngle += 90;
        p.f = finalAngle;
    }
}
