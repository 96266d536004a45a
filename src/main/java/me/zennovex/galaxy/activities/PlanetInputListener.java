/*
 * Passes input events on to the planet activity: string values go to its textListener and integer
 * pairs go to AcGalaxyPlanet.updateSelection.
 */
package me.zennovex.galaxy.activities;

import app.webview2.IntPairCallback;
import app.webview.StringCallback;

final class PlanetInputListener implements StringCallback, IntPairCallback {
    final AcGalaxyPlanet planet;

    public PlanetInputListener(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public void onValue(String value) {
        AcGalaxyPlanet activity = this.planet;
        // With no textListener set, the value is dropped.
        if (activity.textListener != null) {
            activity.textListener.onText(value);
        }
    }

    @Override
    public void accept(int start, int end) {
        AcGalaxyPlanet activity = this.planet;
        AcGalaxyPlanet.updateSelection(activity, start, start - end);
    }
}
