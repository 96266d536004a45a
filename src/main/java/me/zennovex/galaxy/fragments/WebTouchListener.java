package me.zennovex.galaxy.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the web view the focus when it is touched, so page input fields take the keyboard; the
 * touch itself goes on to the web view.
 */
final class WebTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Only down and up ask for focus, and a view that already has focus is left alone.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the web view still gets the whole touch.
        return false;
    }
}
