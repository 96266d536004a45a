package app.chat3;

/** An addon launcher shortcut (also named helpers.AddonShortcut): id, label, icon URL, page URL. */
public final class PlanetItem {

    public final int id;
    public final String title;
    public final String imageUrl;
    public final String url;

    /**
     * Values are stored as given; nothing checks for null or a valid id.
     */
    public PlanetItem(int id, String title, String imageUrl, String url) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
