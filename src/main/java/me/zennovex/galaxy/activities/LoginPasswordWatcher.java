/*
 * Text watcher that enables the login ready button only while the watched text has at least 8
 * characters.
 */
package me.zennovex.galaxy.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginPasswordWatcher implements TextWatcher {
    final AcGalaxyLogin login;

    LoginPasswordWatcher(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        // Checked after every edit, deletions included: 7 characters disable the button, 8 enable
        // it.
        this.login.readyButton.setEnabled(s.length() >= 8);
    }
}
