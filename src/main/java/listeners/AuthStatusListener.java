package listeners;

/**
 * Told of login and connection events of the chat service (see app.events.AuthEventDispatcher).
 */
public interface AuthStatusListener {
    void showAuthError(String title, String text);

    /**
     * The Title variants carry only a title; AcGalaxyPlanet shows them with empty body text.
     */
    void showAuthErrorTitle(String title);

    void showAuthInUse(String title, String text);

    void showAuthInUseTitle(String title);

    void onConnect();

    void onDisconnect();

    void onServerUnavailable();

    void onReconnecting();

    void onEvent();

    void onNewConnection();

    void onLogout();
}
