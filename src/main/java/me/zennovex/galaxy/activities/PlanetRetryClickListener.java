/*
 * Click handler that calls retry() on the AcGalaxyPlanet it was built with.
 */
package me.zennovex.galaxy.activities;

import android.view.View;

final class PlanetRetryClickListener implements View.OnClickListener {

    final AcGalaxyPlanet planet;

    PlanetRetryClickListener(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public final void onClick(View view) {
        this.planet.retry();
    }
}
