/*
 * On click, reads the toggle state of the planet activity held in the ParentHolder and applies it
 * to the panel's planet fragment as whether labels are shown.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

import holders.ParentHolder;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

final class PlanetOnClickListener implements View.OnClickListener {

    final PlanetActionPanel toggleOwner;
    final ParentHolder planetRef;

    PlanetOnClickListener(PlanetActionPanel toggleOwner, ParentHolder planetRef) {
        this.toggleOwner = toggleOwner;
        this.planetRef = planetRef;
    }

    @Override
    public final void onClick(View v) {
        // The holder's parent must be an AcGalaxyPlanet. It is read at click time, so the current
        // toggle state is used.
        boolean enabled = AcGalaxyPlanet.isToggleEnabled((AcGalaxyPlanet)planetRef.parent);
        toggleOwner.planetFragment.setShowLabels(enabled);
    }
}
