package me.zennovex.galaxy.activities;

import android.view.View;

/** A hint popup waiting for the one on screen to close. */
final class QueuedPopup {
    final View anchor;
    final String text;
    final int x;
    final int y;
    final int duration;

    /**
     * Fields are final, so a queued popup is shown exactly as it was asked for.
     */
    QueuedPopup(View anchor, String text, int x, int y, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.x = x;
        this.y = y;
        this.duration = duration;
    }
}
