/*
 * Expands the recovery panel into its input form, reversing the hide listener. It hides the
 * new-character button and shows the shadow, recovery input and cancel icon. It disarms the click
 * view and clears its background. The title becomes a left-aligned, non-caps 16 sp header with
 * title height and padding.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.transition.TransitionManager;

import me.zennovex.galachat.R;

final class RecoveryShowClickListener implements View.OnClickListener {
    final AcGalaxyLogin login;

    RecoveryShowClickListener(AcGalaxyLogin loginActivity) {
        this.login = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The transition is rooted at the panel's parent, so sibling changes such as the
        // new-character button animate too.
        TransitionManager.beginDelayedTransition((ViewGroup) login.recoveryPanel.getParent(), null);
        login.newCharacterButton.setVisibility(View.GONE);
        login.shadowView.setVisibility(View.VISIBLE);
        login.recoveryRecoveryView.setVisibility(View.VISIBLE);
        login.recoveryCancelIcon.setVisibility(View.VISIBLE);
        // With no listener and no background, the expanded panel no longer acts as a button until
        // the hide listener re-arms it.
        login.recoveryClickView.setOnClickListener(null);
        login.recoveryClickView.setBackgroundResource(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) login.recoveryText.getLayoutParams();
        params.height = login.getResources().getDimensionPixelSize(R.dimen.recovery_title_height);
        params.bottomMargin = login.getResources().getDimensionPixelSize(R.dimen.recovery_padding);
        params.topMargin = 0;
        params.leftMargin = login.getResources().getDimensionPixelSize(R.dimen.recovery_left_padding);
        // 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT, and the layout params get the same value.
        login.recoveryText.setGravity(19);
        login.recoveryText.setAllCaps(false);
        params.gravity = 19;
        login.recoveryText.setLayoutParams(params);
        login.recoveryText.setTextColor(-1);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        login.recoveryText.setTextSize(2, 16.0f);
    }
}
