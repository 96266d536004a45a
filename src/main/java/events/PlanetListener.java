package events;

/**
 * Listener of the planet scene (PlanetFragment and PlanetView), implemented by the planet action
 * panel and its host.
 */
public interface PlanetListener {
    /** The scene is ready and hands its API. */
    void onPlanetSelected(PlanetData planet);

    /** The selection changed to the item id of the type (1 avatar, 2 object). */
    void setPlanetInfo(int id, int type);

    /**
     * The planet screen leaves this and the next two empty, so a scene must not wait on their
     * effects.
     */
    void onPlanetMoved(int x, int y);

    void onPlanetHidden();

    /**
     * flags is passed through as the scene gives it.
     */
    void onPlanetUpdated(int flags);

    /** Move mode picked the spot x. */
    void onCommit(int x);

    /** The scene asks its host to select the saved item again after a resume. */
    void restoreSelection(int id, int type);

    /** Items were added, removed or moved. */
    void onListChanged();

    /** The selected item was tapped again. */
    void onItemSelected(int id, int type);

    /** A double tap at x, to jump there. */
    void onItemDoubleTap(int x);
}
