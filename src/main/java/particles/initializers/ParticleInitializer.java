/*
 * Contract: each implementation writes values into a Particle using the given Random.
 */
package particles.initializers;

import com.plattysoft.leonids.Particle;

import java.util.Random;

public interface ParticleInitializer
{
    public void initialize(Particle p, Random r);
}
