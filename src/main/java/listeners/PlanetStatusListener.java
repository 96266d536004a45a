/*
 * Lists the planet-status callbacks a screen implements. Most take a single text; onTooFast takes
 * a planet name and a time estimate, and onImprison takes a nick, a sex and a reason.
 */
package listeners;

/**
 * Told of planet status events of the chat service (see app.events.PlanetStatusDispatcher).
 */
public interface PlanetStatusListener {
    void onCreatePlanet(boolean created);

    void onJailed(String text);

    void onUnknownPlanet(String text);

    void onBanned(String text);

    void onPlanetClosed(String text);

    void onPlanetOverflow(String text);

    void onTooFast(String planetName, String timeEstimated);

    void onImprison(String nick, String sex, String reason);

    void onKickMe(String title, String reason);

    void onGoogleRate(boolean oldVersion);

    void onAddonsUpdate();
}
