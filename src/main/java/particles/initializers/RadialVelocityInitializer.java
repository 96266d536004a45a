/*
 * Gives a particle a velocity at a random whole-degree angle from 110 to 124. Its speed comes from
 * Interpolator over the two constructor values and is split into x and y parts stored in j and k.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import math.Interpolator;

import java.util.Random;

public final class RadialVelocityInitializer
    implements ParticleInitializer
{
    private int maxAngle;
    private int minAngle;
    private float startSpeed;
    private float endSpeed;

    public RadialVelocityInitializer(float speedMin, float speedMax)
    {
        startSpeed = speedMin;
        endSpeed = speedMax;
        minAngle = 110;
        maxAngle = 125;
    }

    @Override
    public final void initialize(Particle p, Random r)
    {
        float speed = endSpeed;
        float finalAngle = minAngle;
        if(maxAngle != finalAngle)
        {
            float diff = maxAngle - finalAngle;
            finalAngle = finalAngle + r.nextInt( (int)diff);
        }
        // Example: angle 120 becomes about 2.094 radians, and at speed 2 this gives vx -1 and vy
        // about 1.73.
        finalAngle = (float) (3.141592653589793D * finalAngle / 180D);
        speed = Interpolator.interpolate(speed, startSpeed, r.nextFloat(), startSpeed);
        float vx = (float)(Math.cos(finalAngle) * speed);
        float vy = (float)(Math.sin(finalAngle) * speed);
        p.j = vx;
        p.k = vy;
    }
}
