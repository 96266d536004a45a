/*
 * Forwards every touch on the view to the chat host, then returns false so the view still handles
 * the event.
 */
package me.zennovex.galaxy.fragments;

import android.view.MotionEvent;
import android.view.View;

final class PlanetTouchListener implements View.OnTouchListener {

    final ChatFragment fragment;

    PlanetTouchListener(ChatFragment fragment) { this.fragment = fragment; }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        fragment.chatHost.onChatTouched();
        return false;
    }
}
