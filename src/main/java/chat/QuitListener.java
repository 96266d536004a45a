package chat;

/** Told when the user leaves the session (logout to the login screen). */
public interface QuitListener {
    /**
     * AcGalaxyPlanet answers by running its exit once any confirmation dialog has closed.
     */
    void onExit();
}
