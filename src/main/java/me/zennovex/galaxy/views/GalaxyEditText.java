/*
 * An AppCompatEditText that clears its own focus when a key with code 4 reaches it before the
 * input method. It still passes the event to the superclass afterwards.
 */
package me.zennovex.galaxy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class GalaxyEditText extends AppCompatEditText {

	public GalaxyEditText(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public final boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == 4) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, keyEvent);
    }
}
