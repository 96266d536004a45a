/*
 * Runnable that calls the planet activity's showContent with null.
 */
package me.zennovex.galaxy.activities;

final class PlanetResetRunnable implements Runnable {
    final AcGalaxyPlanet planet;

    PlanetResetRunnable(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // java.lang.Runnable
    public void run() {
        planet.showContent(null);
    }
}
