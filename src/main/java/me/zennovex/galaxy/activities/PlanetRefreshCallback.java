/*
 * Reloads the planet's current page by opening pageUrl again, passing false as openUrl's second
 * argument.
 */
package me.zennovex.galaxy.activities;

import app.config.RefreshListener;

final class PlanetRefreshCallback implements RefreshListener {
    final AcGalaxyPlanet planet;

    PlanetRefreshCallback(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public final void onRefresh() {
        // reload page
        AcGalaxyPlanet planet = this.planet;
        planet.openUrl(planet.pageUrl, false);
    }
}
