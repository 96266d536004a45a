/*
 * Writes a value to each particle's d field by passing the fixed bounds 1.0 and 0.5 and a random
 * fraction in [0, 1) to Interpolator.interpolate.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import math.Interpolator;

import java.util.Random;

public final class AlphaInitializer
    implements ParticleInitializer
{
    private float startAlpha;
    private float endAlpha;

    public AlphaInitializer()
    {
        startAlpha = 1.0F;
        endAlpha = 0.5F;
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        p.d = Interpolator.interpolate(startAlpha, endAlpha, r.nextFloat(), endAlpha);
    }
}
