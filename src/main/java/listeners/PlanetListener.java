package listeners;

/** Clicks in the drawer's profile header (BalanceFragment). */
public interface PlanetListener {
    void onBalanceClick();

    void onClicked();

    /**
     * AcGalaxyPlanet opens the server's settings item, else the app's settings screen.
     */
    void onButtonClick();
}
