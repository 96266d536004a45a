/*
 * Ends a scroll drag on a PlanetView when an event with action 1 arrives after onScroll has set
 * flingEnabled. If the scroller is idle, it snaps to the selection, or in viewMode 1 pulls the
 * viewport centre back to within 2000·scaleFactor of the selected item. Otherwise the fling
 * continues. Every event is consumed.
 */
package me.zennovex.galaxy.views.planetview;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

final class PlanetTouchListener implements View.OnTouchListener {
    final PlanetView planetView;

    PlanetTouchListener(PlanetView planetView) {
        this.planetView = planetView;
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            default:
                return true;

            case 1: // '\001'
                PlanetView planet = planetView;
                if (planet.flingEnabled) {
                    // The flag is cleared first, so a second event with the same action does
                    // nothing.
                    planet.flingEnabled = false;
                    PlanetView.endDrag(planet);
                    if (planet.scroller.isFinished()) {
                        if (planet.viewMode != 1) {
                            planet.scrollToSelection();
                        } else if (((float) planet.viewport.centerX()) > planet.selectedItem.offsetX + 2000F * planet.scaleFactor) {
                            planet.scroller.startScroll(planet.viewport.left, 0, -(int) ((float) planet.viewport.centerX() - (planet.selectedItem.offsetX + 2000F * planet.scaleFactor)), 0);
                        } else if (planet.viewport.centerX() < planet.selectedItem.offsetX - 2000F * planet.scaleFactor) {
                            planet.scroller.startScroll(planet.viewport.left, 0, (int) (planet.selectedItem.offsetX - 2000F * planet.scaleFactor - (float) planet.viewport.centerX()), 0);
                        }
                        ViewCompat.postInvalidateOnAnimation(planet);
                    } else {
                        PlanetView.continueFling(planet);
                    }
                }
                break;

            case 0: // '\0'
                break;
        }
        return true;
    }
}
