package app.effect;

/**
 * A weather effect of the planet scene.
 */
public interface WeatherEffect {
    /**
     * EffectRegistry.play calls start; stop comes when another number is played.
     */
    void start();

    void stop();

    /** Rendering came back after a pause. */
    void resume();
}
