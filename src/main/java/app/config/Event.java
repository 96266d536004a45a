package app.config;

/**
 * A stop of the sky gradient: two RGB colours and the band's share in percent.
 */
public final class Event {
    public int startColor;
    public int endColor;
    public int percent;

    /**
     * Colours are stored as given; percent is not limited to 0–100 here.
     */
    public Event(int startColor, int endColor, int percent) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.percent = percent;
    }
}
