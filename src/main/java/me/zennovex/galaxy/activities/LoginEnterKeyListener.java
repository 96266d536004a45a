/*
 * Key listener for a login text field: pressing Enter with at least 8 characters clears the field
 * and submits the text through AcGalaxyLogin.submitRecovery.
 */
package me.zennovex.galaxy.activities;

import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class LoginEnterKeyListener implements View.OnKeyListener {
    final AcGalaxyLogin login;
    LoginEnterKeyListener(AcGalaxyLogin activity) {
        this.login = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        EditText editText = (EditText) view;
        // Only key-down events are handled; everything else returns false, which lets the field
        // process it as usual.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = editText.getText().toString();
            // Text shorter than 8 characters stays in the field, yet the Enter press is still
            // consumed because true is returned below.
            if (text.length() >= 8) {
                TextKeyListener.clear(editText.getText());
                AcGalaxyLogin.submitRecovery(this.login, text);
            }
            return true;
        }
        return false;
    }

}
