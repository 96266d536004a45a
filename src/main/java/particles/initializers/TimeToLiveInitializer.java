/*
 * Assigns f a whole number from 30 to 34: nextInt(5) excludes its bound, so 35 is never drawn, and
 * equal bounds would skip the draw.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import java.util.Random;

public final class TimeToLiveInitializer
    implements ParticleInitializer
{
    private int maxTimeToLive;
    private int minTimeToLive;

    public TimeToLiveInitializer()
    {
        minTimeToLive = 30;
        maxTimeToLive = 35;
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        if(maxTimeToLive == minTimeToLive)
            p.f = minTimeToLive;
        else
            p.f = minTimeToLive + r.nextInt(maxTimeToLive - minTimeToLive);
    }
}
