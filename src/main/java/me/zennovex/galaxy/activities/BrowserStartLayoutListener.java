/*
 * Runs once, after the start screen's browser container has been laid out. It stores the screen
 * metrics in the shared DeviceState, unregisters itself, and then opens the start page, so the
 * page opens only once the container's size is known.
 */
package me.zennovex.galaxy.activities;

import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import app.device.DeviceState;

final class BrowserStartLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AcGalaxyBrowserStart browserStart;

    BrowserStartLayoutListener(AcGalaxyBrowserStart a) {
        browserStart = a;
    }

    @Override
    public void onGlobalLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        browserStart.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int w = browserStart.browserContainer.getWidth();
        int h = browserStart.browserContainer.getHeight();
        DeviceState ds = DeviceState.getInstance();
        // Sizes are converted from pixels to dp before storing; for example, a 1080 px wide
        // container at density 2.625 is stored as 411.
        ds.setScreenMetrics(metrics.density, Math.round(w/metrics.density), Math.round(h/metrics.density));
        browserStart.browserContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        AcGalaxyBrowserStart.openStartPage(browserStart);
    }
}
