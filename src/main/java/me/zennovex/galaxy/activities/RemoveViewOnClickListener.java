/*
 * Click listener that removes a given view from the planet window's decor view, ignoring clicks
 * once the view has no parent.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.view.ViewGroup;

final class RemoveViewOnClickListener implements View.OnClickListener {
    final AcGalaxyPlanet planet;
    final View view;

    RemoveViewOnClickListener(AcGalaxyPlanet session, View dontAskButton) {
        this.planet = session;
        this.view = dontAskButton;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        View view = this.view;
        // The parent check makes repeated clicks after removal do nothing.
        if (view.getParent() != null) {
            ((ViewGroup) planet.getWindow().getDecorView()).removeView(view);
        }
    }
}
