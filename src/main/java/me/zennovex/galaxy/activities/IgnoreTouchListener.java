/*
 * Touch listener that returns true for every event, consuming all touches on the view it is
 * attached to.
 */
package me.zennovex.galaxy.activities;

import android.view.MotionEvent;
import android.view.View;

final class IgnoreTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
