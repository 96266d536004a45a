/*
 * Sets each particle's g field by passing a fixed 25, the given end scale and a random fraction in
 * [0, 1) to Interpolator.interpolate.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import math.Interpolator;

import java.util.Random;

public final class ScaleInitializer
    implements ParticleInitializer
{
    private float startScale;
    private float endScale;

    public ScaleInitializer(float endScale)
    {
        startScale = 25F;
        this.endScale = endScale;
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        p.g = Interpolator.interpolate(startScale, endScale, r.nextFloat(), endScale);
    }
}
