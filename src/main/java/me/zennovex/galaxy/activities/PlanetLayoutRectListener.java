/*
 * One-shot layout listener that records the anchor view's bounds, in window coordinates, on the
 * planet activity after layout has run.
 */
package me.zennovex.galaxy.activities;

import android.graphics.RectF;
import android.view.ViewTreeObserver;

final class PlanetLayoutRectListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AcGalaxyPlanet planet;

    PlanetLayoutRectListener(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // Removed first, so it runs on only one layout pass.
        planet.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int[] loc = new int[2];
        planet.anchorView.getLocationInWindow(loc);
        // A view at window position (40, 100) sized 200 by 50 gives RectF(40, 100, 240, 150).
        planet.anchorBounds = new RectF(loc[0], loc[1], planet.anchorView.getWidth() + loc[0], loc[1] + planet.anchorView.getHeight());
    }
}
