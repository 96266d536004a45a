package app.config;

/**
 * One shape of a layer: position, size or gravity, and the image path.
 */
public final class PlanetInfo {
    public int x;
    public int y;
    public int gravity;
    public String path;

    /**
     * Channel.addPart passes the mirrored x and the "hb/" prefixed path.
     */
    public PlanetInfo(int x, int y, int gravity, String path) {
        this.x = x;
        this.y = y;
        this.gravity = gravity;
        this.path = path;
    }
}
