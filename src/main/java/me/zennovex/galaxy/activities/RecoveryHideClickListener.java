/*
 * Collapses the recovery panel back to its compact button form, undoing the show listener. It
 * hides the keyboard, shows the new-character button, and hides the shadow, recovery input and
 * cancel icon. It re-arms the click view with the login's recoveryClickListener and its
 * background. The title text returns to centered caps at 14 sp, with recovery_height and no
 * margins.
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.transition.TransitionManager;

import me.zennovex.galachat.R;

final class RecoveryHideClickListener implements View.OnClickListener {
    final AcGalaxyLogin login;

    RecoveryHideClickListener(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The transition starts before any change so that the changes animate; its scene root is
        // the panel itself, while the show listener uses the panel's parent.
        TransitionManager.beginDelayedTransition(login.recoveryPanel, null);
        ((InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(login.recoveryRecoveryView.getWindowToken(), 0);
        login.newCharacterButton.setVisibility(View.VISIBLE);
        login.shadowView.setVisibility(View.GONE);
        login.recoveryRecoveryView.setVisibility(View.GONE);
        login.recoveryCancelIcon.setVisibility(View.GONE);
        login.recoveryClickView.setOnClickListener(login.recoveryClickListener);
        login.recoveryClickView.setBackgroundResource(R.drawable.login_user_item_bg);
        // The color is a signed ARGB int.
        login.recoveryText.setTextColor(-2253825);
        login.recoveryText.setAllCaps(true);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        login.recoveryText.setTextSize(2, 14.0f);
        // 17 is Gravity.CENTER; the layout params gravity is also set to 17 below, so both the
        // text and the view are centered.
        login.recoveryText.setGravity(17);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) login.recoveryText.getLayoutParams();
        params.gravity = 17;
        params.height = login.getResources().getDimensionPixelSize(R.dimen.recovery_height);
        // Margins are zeroed to undo the padding the show listener adds.
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;
        login.recoveryText.setLayoutParams(params);
    }
}
