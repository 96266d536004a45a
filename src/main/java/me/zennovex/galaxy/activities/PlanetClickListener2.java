/*
 * Click listener that hides the planet activity's panels when its view is clicked.
 */
package me.zennovex.galaxy.activities;

import android.view.View;

final class PlanetClickListener2 implements View.OnClickListener {
    final AcGalaxyPlanet planet;

    PlanetClickListener2(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        planet.hidePanels();
    }
}
