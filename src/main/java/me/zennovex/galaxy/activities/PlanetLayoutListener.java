/*
 * Global-layout listener for the planet screen, with two modes chosen by screenType. Mode 0 runs
 * once: it unregisters itself and stores the anchor view's window bounds in anchorRect. Any other
 * mode stays registered and, on every layout, estimates the soft keyboard height. It dismisses the
 * smiley popup when the keyboard closes and resizes the popup while the keyboard is up. It also
 * records the panel height in DeviceState and refreshes the screen metrics on the first layout or
 * when forced.
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import me.zennovex.galachat.R;
import app.device.DeviceState;

final class PlanetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AcGalaxyPlanet planet;
    public final int screenType;

    public PlanetLayoutListener(AcGalaxyPlanet a, int screenType) {
        this.screenType = screenType;
        planet = a;
    }

    @Override
    public void onGlobalLayout() {
        switch (screenType) {
            case 0: {
                planet.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // remember the view's bounds in window coordinates
                int[] viewLocationInWindow = new int[2];
                planet.anchorView.getLocationInWindow(viewLocationInWindow);
                planet.anchorRect = new RectF(viewLocationInWindow[0],
                        viewLocationInWindow[1],
                        viewLocationInWindow[0] + planet.anchorView.getWidth(),
                        viewLocationInWindow[1] + planet.anchorView.getHeight());
                break;
            } default: {
                Rect r = new Rect();
                planet.rootView.getWindowVisibleDisplayFrame(r);

                // system window provides screen size with navigation bar
                // display supplies screen size without navigation bar so we can subtract them
                Display d =  ((WindowManager)(planet.getSystemService(Context.WINDOW_SERVICE)))
                        .getDefaultDisplay();
                Point size = new Point();
                d.getSize(size);

                // The keyboard height is the display height minus the bottom of the visible frame;
                // for example, 2200 - 1400 = 800 px while the keyboard is up, and near 0 when it
                // is hidden.
                int softKeypadHeight = size.y - r.bottom;
                int hysteresis = planet.minKeyboardHeight/2;
                // A drop of more than half the minimum keyboard height since the last layout
                // counts as the keyboard closing. For example, with minKeyboardHeight 300, falling
                // from 800 to 0 is a drop of 800, which exceeds 150.
                if (planet.lastKeyboardHeight - softKeypadHeight > hysteresis) {
                    // keyboard is hidden
                    planet.smilePopup.dismiss();
                    if (planet.keyboardListener != null) {
                        planet.keyboardListener.onKeyboardToggled(false);
                    }
                }
                // Stored on every layout, so the next layout compares against this one.
                planet.lastKeyboardHeight = softKeypadHeight;

                // A height at or below minKeyboardHeight counts as no keyboard; in that case the
                // panel height is recorded as DeviceState's maximum dimension instead.
                if (softKeypadHeight > planet.minKeyboardHeight) {
                    AcGalaxyPlanet.setKeyboardHeight(planet, softKeypadHeight);
                    if (planet.smilePopup.isShowing()) {
                        planet.smilePopup.update(planet.smilePopup.getWidth(), softKeypadHeight);
                        if (planet.keyboardListener != null) {
                            planet.keyboardListener.onKeyboardToggled(true);
                        }
                    }
                } else if (planet.planetPanel != null) {
                    planet.panelHeight = planet.planetPanel.getHeight();
                    DeviceState.getInstance().setMaxDimension(planet.panelHeight);
                } else {
                    // The panel is looked up lazily and cached. If it is not in the layout yet,
                    // nothing is recorded on this pass.
                    planet.planetPanel = (FrameLayout) planet.findViewById(R.id.panel_planet);
                    if (planet.planetPanel != null) {
                        planet.panelHeight = planet.planetPanel.getHeight();
                        DeviceState.getInstance().setMaxDimension(planet.panelHeight);
                    }
                }
                // Runs when the layout count is 0 or forceMetricsUpdate is set. The root view's
                // size is stored in dp; for example, a root 1080 px wide at density 3 is stored as
                // 360.
                if (AcGalaxyPlanet.getLayoutCount(planet) == 0 || planet.forceMetricsUpdate) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    planet.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int w = planet.rootView.getWidth();
                    int h = planet.rootView.getHeight();
                    AcGalaxyPlanet.updateScreenSize(planet);
                    DeviceState ds = DeviceState.getInstance();
                    ds.setScreenMetrics(metrics.density, Math.round(w/metrics.density), Math.round(h/metrics.density));
                }
            }
        }
    }
}
