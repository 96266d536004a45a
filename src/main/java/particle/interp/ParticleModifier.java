/*
 * Contract for a step that changes a particle, given elapsed milliseconds.
 */
package particle.interp;

public interface ParticleModifier {

    public void apply(com.plattysoft.leonids.Particle particle, long miliseconds);
}
