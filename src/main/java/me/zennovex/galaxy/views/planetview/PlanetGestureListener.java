/*
 * Turns gestures on a PlanetView into selection changes, scrolling and listener calls by reading
 * and writing the view's fields directly. Adding viewport.left converts a screen x to a content x.
 * Single taps and flings are ignored when viewMode is 1 or there are no items. A scroll sets
 * flingEnabled so that PlanetTouchListener finishes the drag.
 */
package me.zennovex.galaxy.views.planetview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;

final class PlanetGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PlanetView planetView;

    PlanetGestureListener(PlanetView planetView) {
        this.planetView = planetView;
    }

    public final boolean onSingleTapConfirmed(MotionEvent e) {
        PlanetView planet = planetView;
        if (planet.viewMode == 1 || planet.items.size() == 0) {
            return true;
        }

        // Tapping the item that is already selected also reports it to the listener with the
        // selected item's type. Any tap then scrolls to the selection.
        int old = planet.selectedId;
        planet.selectedId = planet.snapToPosition((int) e.getX() + planet.viewport.left);

        if (old == planet.selectedId && planet.listener != null) {
            planet.listener.onItemSelected(planet.selectedId, planet.selectedItem.getType());
        }
        planet.scrollToSelection();
        ViewCompat.postInvalidateOnAnimation(planet);

        return true;
    }

    public final boolean onDoubleTap(MotionEvent e) {
        PlanetView planet = planetView;

        if (planet.viewMode == 1) {
            return true;
        }

        // Reported at most once per 3000 ms unless gesturesEnabled is false. The x passed is
        // divided by scaleFactor: x 200 with viewport.left 400 and scaleFactor 2 gives 300.
        if (planet.listener != null && (System.currentTimeMillis() - planet.lastSeenTime > 3000L || !planet.gesturesEnabled)) {
            planet.listener.onItemDoubleTap((int) ((e.getX() + planet.viewport.left) / planet.scaleFactor));
            planet.lastSeenTime = System.currentTimeMillis();
        }

        return true;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        PlanetView planet = planetView;
        if (planet.viewMode != 1
                && planet.items.size() != 0) {
            PlanetView.fling(planet, -vx);
        }
        return true;
    }

    public final boolean onDown(MotionEvent e) {
        PlanetView planet = planetView;
        // Snapshots the viewport and stops any running scroll, so the new gesture starts from
        // rest.
        planet.tmpViewport.set(planet.viewport);

        planet.scroller.forceFinished(true);
        ViewCompat.postInvalidateOnAnimation(planet);
        return true;
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // The new centre is the current centre plus dx, or in viewMode 0 the value from
        // computeScrollTarget. Half the width is then subtracted to give the left position passed
        // to moveViewport.
        int newX = (int) dx + planetView.viewport.centerX();

        if (planetView.viewMode == 0) {
            newX = PlanetView.computeScrollTarget(planetView, (int) dx);
        }

        newX -= planetView.viewport.width() / 2;

        planetView.moveViewport(newX, planetView.viewport.top);

        planetView.flingEnabled = true;
        return true;
    }

}
