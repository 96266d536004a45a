/*
 * Click handler that removes a stored view from the planet activity's window decor view. Removal
 * only happens while the view still has a parent, so a second click after it is gone does nothing.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.view.ViewGroup;

final class DismissViewClickListener implements View.OnClickListener {
    final AcGalaxyPlanet planet;
    final View view;

    DismissViewClickListener(AcGalaxyPlanet planet, View view) {
        this.planet = planet;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        View view = this.view;
        if (view.getParent() != null) {
            ((ViewGroup) this.planet.getWindow().getDecorView()).removeView(view);
        }
    }
}
