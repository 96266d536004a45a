/*
 * Every message, whatever its code, advances the PlanetView's animations and schedules a redraw on
 * the next animation frame.
 */
package me.zennovex.galaxy.views.planetview;

import android.os.Handler;
import android.os.Message;

import androidx.core.view.ViewCompat;

final class PlanetHandler extends Handler {
    final PlanetView planetView;

    PlanetHandler(PlanetView planetView) {
        this.planetView = planetView;
    }

    public final void handleMessage(Message message) {
        PlanetView planet = planetView;
        planet.updateAnimations();
        ViewCompat.postInvalidateOnAnimation(planet);
    }
}
