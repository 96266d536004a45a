/*
 * Runnable that moves focus to the planet activity's input field and asks the input method to show
 * the soft keyboard for it.
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import me.zennovex.galachat.R;

final class FocusInputRunnable implements Runnable {
    final AcGalaxyPlanet planet;

    FocusInputRunnable(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // java.lang.Runnable
    public void run() {
        EditText editText = planet.findViewById(R.id.input);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) planet.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT, so the system may decline to show the
        // keyboard.
        inputMethodManager.showSoftInput(editText, 1);
    }
}
