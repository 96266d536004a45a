package particle.interp;

public interface ParticleModifier {

    public void apply(com.plattysoft.leonids.a_2 particle, long miliseconds);
}
