/*
 * Input callback that stores the entered value as the planet's current page and then opens that
 * page with false as the second argument.
 */
package me.zennovex.galaxy.activities;

import galaxy.planet.bridge.InputCallback;

final class PlanetUrlCallback implements InputCallback {
    final AcGalaxyPlanet planet;

    PlanetUrlCallback(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public final void accept(String value) {
        AcGalaxyPlanet.setCurrentPage(this.planet, value);
        AcGalaxyPlanet activity = this.planet;
        // currentPage is read after setCurrentPage, so the page opened is whatever that call
        // stored.
        activity.openPage(activity.currentPage, false);
    }
}
