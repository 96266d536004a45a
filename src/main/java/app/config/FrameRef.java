package app.config;

/**
 * A sprite frame of an object view: sprite id and frame count.
 */
public final class FrameRef {
    public int id;
    public int count;

    /**
     * Stored as given; count is not checked against zero or negatives.
     */
    public FrameRef(int id, int count) {
        this.id = id;
        this.count = count;
    }
}
