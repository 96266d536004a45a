/*
 * A click listener that dispatches by kind to one of three targets; the target's type must match
 * the kind or the cast throws.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
    public final int kind;       // 0 = clear the reply in ChatFragment, 1 = PlanetActionPanel, other = ConfirmDialogFragment
    final Object target;

    public PanelClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0: {
            ChatFragment chatFragment = (ChatFragment) target;
            // Clearing the reply target also hides the clear button that FocusChangeListener may
            // have shown.
            chatFragment.setReplyTarget(0, null);
            chatFragment.replyClearButton.setVisibility(View.GONE);
            return;
        }
        case 1:
            ((PlanetActionPanel) target).callbacks.startProfile();
            return;
        default:
            ((ConfirmDialogFragment) target).dismiss();
            return;
        }
    }
}
