/*
 * Forwards an info click to the owning planet action panel's callbacks, which must be non-null
 * when clicked.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {

    final PlanetActionPanel owner;

    InfoClickListener(PlanetActionPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.callbacks.onInfoClick();
    }
}
