package chat;

/** Told when the session's page, menus, users or planet data change. */
public interface DataListener {
    /**
     * Each call only signals a change; the listener reads the new data itself.
     */
    void onPageReady();

    void onMenuChanged();

    void onReload();

    void onUsersChanged();

    void onPlanetChanged();
}
