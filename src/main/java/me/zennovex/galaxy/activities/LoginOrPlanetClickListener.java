/*
 * Click listener shared by two activities, with the branch chosen by action. With 0, the host is
 * cast to the login activity and the typed recovery code is submitted. With any other value, the
 * host is cast to the planet activity and the clicked view's string tag is acted on. The action
 * must therefore match the activity passed in, or the cast throws.
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import me.zennovex.galachat.R;

final class LoginOrPlanetClickListener implements View.OnClickListener {
    /**
     * 0 selects recovery submission; any other value selects the tag branch.
     */
    public final int action;
    final AppCompatActivity activity;

    public LoginOrPlanetClickListener(AppCompatActivity compatActivity, int recoveryId) {
        this.action = recoveryId;
        this.activity = compatActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        String code;
        switch (action) {
            case 0:
                AcGalaxyLogin loginActivity = (AcGalaxyLogin) activity;
                EditText editText = loginActivity.findViewById(R.id.login_recovery_code);
                // The text is copied to a String before the field is cleared, so the submitted
                // code survives the clear.
                code = editText.getText().toString();
                TextKeyListener.clear(editText.getText());
                AcGalaxyLogin.submitRecovery(loginActivity, code);
                return;
            default:
                // The null is set before the try, so a thrown cast leaves code null.
                code = null;
                try {
                    // An untagged view gives null, and a non-String tag throws a
                    // ClassCastException that is swallowed; in both cases the click does nothing.
                    code = (String) v.getTag();
                } catch (Exception e) {
                }
                if (code != null) {
                    AcGalaxyPlanet session = (AcGalaxyPlanet) activity;
                    if (session.hintShown) {
                        session.hintPopup.dismiss();
                    }
                    // The tag "close" closes the conversation. Any other tag text is inserted,
                    // with the flag true only when getMode returns 1.
                    if (code.equals("close")) {
                        session.closeConversation();
                    } else {
                        session.insertTag(code, AcGalaxyPlanet.getMode(session) == 1);
                    }
                    // In both tag cases the keyboard and the panels are hidden afterwards.
                    InputMethodManager imm = (InputMethodManager) session.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(session.inputView.getWindowToken(), 0);
                    session.hidePanels();
                    return;
                }
                return;
        }
    }
}
