/*
 * Shared click handler whose type code picks the action. Code 0 forwards to a planet action
 * panel's home-left callback. Any other code reports a confirm dialog's id and checkbox state to
 * its listener, then dismisses the dialog.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class HomeLeftClickListener implements View.OnClickListener {
    public final int type;
    final Object ref;

    public HomeLeftClickListener(int type, Object ref) {
        this.type = type;
        this.ref = ref;
    }

    @Override
    public final void onClick(View v) {

        switch (type) {
            case 0:
                PlanetActionPanel panel = (PlanetActionPanel)ref;
                panel.callbacks.onHomeLeftClick();
                return;
            default: {
                ConfirmDialogFragment fragment = (ConfirmDialogFragment)ref;
                if(fragment.listener != null)
                    fragment.listener.onToggle(fragment.dialogId, fragment.checkBox.isChecked());
                // Dismissal happens even when no listener is set.
                fragment.dismiss();
                return;
            }
        }
    }
}
