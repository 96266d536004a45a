package app.config;

/**
 * A scene object placed on the planet: its type (groupId) and tag select the object definition
 * (Group2), the scene draws it at its offset.
 */
public final class PlanetConfig extends Channel {
    public int groupId;
    public String tag;
    public String name;
    public String sceneName;
    public int offsetX;
    public int offsetY;

    public PlanetConfig(int id) {
        // Channel sets the slot to the id, as for any scene entry.
        super(id);
    }
}
