package sprites;

/**
 * A sprite that changes over time; the planet view steps it every frame through cancel().
 */
public abstract class AnimatedPlanetObject extends Sprite {
    public AnimatedPlanetObject() {
    }

    public AnimatedPlanetObject(int id) {
        super(id);
    }

    public abstract void start();

    public abstract void tick();

    /**
     * Steps the animation once and stops nothing.
     */
    public final void cancel() {
        tick();
    }
}
