/*
 * When a popup on AcGalaxyPlanet is dismissed, takes the next entry from the planet's popup queue
 * and shows it with its stored anchor, text, position and duration. Queued popups therefore appear
 * one after another.
 */
package me.zennovex.galaxy.activities;

import android.widget.PopupWindow;

final class PlanetDismissListener implements PopupWindow.OnDismissListener {
    final AcGalaxyPlanet planet;

    PlanetDismissListener(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public final void onDismiss() {
        // show the next queued popup, if any
        AcGalaxyPlanet planet = this.planet;
        if (!planet.popupQueue.isEmpty()) {
            QueuedPopup next = planet.popupQueue.poll();
            this.planet.showPopup(next.anchor, next.text, next.x, next.y, next.duration);
        }
    }
}
