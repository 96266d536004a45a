package me.zennovex.galaxy.fragments;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlanetActionPanel fragment;

    KeyboardVisibilityListener(PlanetActionPanel planetActionPanel) {
        fragment = planetActionPanel;
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        PlanetActionPanel panel = fragment;
        panel.rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = panel.rootView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > panel.barHeight) {
            // keyboard is opened
            panel.planetFragment.pauseRendering(false);
        } else {
            panel.planetFragment.enableRendering();
        }
    }

}
