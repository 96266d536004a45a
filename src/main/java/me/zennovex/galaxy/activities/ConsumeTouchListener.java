/*
 * Touch listener that returns true, marking every touch event as consumed so the view's own touch
 * handling never runs.
 */
package me.zennovex.galaxy.activities;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
