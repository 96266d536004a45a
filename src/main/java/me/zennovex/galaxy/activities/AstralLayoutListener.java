/*
 * Measures AcAstral's refresh container after a layout pass and reports the display density and
 * the container size in density-independent pixels to DeviceState. It then unregisters itself, so
 * later layouts do not report again.
 */
package me.zennovex.galaxy.activities;

import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import app.device.DeviceState;

final class AstralLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AcAstral astral;

    AstralLayoutListener(AcAstral astral) {
        this.astral = astral;
    }

    @Override
    public final void onGlobalLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        astral.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = astral.refreshContainer.getWidth();
        int height = astral.refreshContainer.getHeight();

        // Example: a 1080 x 1920 px container at density 3.0 is reported as 360 x 640.
        DeviceState.getInstance().setScreenMetrics(metrics.density, Math.round(width / metrics.density),
                Math.round(height / metrics.density));

        // remove listeners when done
        astral.refreshContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
