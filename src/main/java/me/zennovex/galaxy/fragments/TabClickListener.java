/*
 * Handles clicks for four fragments, chosen by mode: 0 sends chat input, 1 confirms and closes a
 * confirmation dialog, 2 calls a balance listener when one is set, and any other mode switches a
 * tabbed menu to group 29. The target must be the fragment type its mode expects.
 */
package me.zennovex.galaxy.fragments;

import android.text.method.TextKeyListener;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.zennovex.galachat.R;

final class TabClickListener implements View.OnClickListener {
    public final int mode;
    final Fragment target;

    public TabClickListener(int mode, Fragment self) {
        this.mode = mode;
        this.target = self;
    }

    @Override
    public final void onClick(View v) {
        int actionMode = this.mode;
        Fragment dialogTarget = this.target;
        switch (actionMode) {
            case 0:
                ChatFragment cf = (ChatFragment) dialogTarget;
                String str = cf.inputField.getText().toString();
                // Input that is only whitespace is ignored and left in the field.
                if (!str.trim().isEmpty()) {
                    cf.onTextEntered(str);
                    // The first flag swallows the change from clearing the field. It is set again
                    // so the next change, such as restoring the reply prefix, sends no notice, and
                    // with lastChangeTime at 0 the change after that notifies at once.
                    cf.textWatcher.suppressNext = true;
                    TextKeyListener.clear(cf.inputField.getText());
                    cf.textWatcher.suppressNext = true;
                    cf.textWatcher.lastChangeTime = 0L;
                    // With a replyPrefix of "@bob, ", a message starting with "@bob," refills the
                    // field with the prefix and puts the cursor at its end.
                    if (cf.replyPrefix != null && str.startsWith(cf.replyPrefix.trim())) {
                        cf.inputField.setText(cf.replyPrefix);
                        cf.inputField.setSelection(cf.inputField.getText().length());
                        return;
                    }
                    cf.replyTo();
                    return;
                }
                return;
            case 1:
                ConfirmationDialogFragment cdf = (ConfirmationDialogFragment) dialogTarget;
                cdf.notifyConfirmed(cdf.action);
                cdf.dismiss();
                return;
            case 2:
                BalanceFragment bf = (BalanceFragment) dialogTarget;
                if (bf.balanceListener != null) {
                    bf.balanceListener.onClicked();
                }
                return;
            default:
                TabbedMenuFragment tmf = (TabbedMenuFragment) dialogTarget;
                // Restyles the tabs only when the menu is not already on group 29.
                if (tmf.adapter.currentGroup != 29) {
                    tmf.adapter.enterGroup(29);
                    tmf.tab1.setBackgroundResource(0);
                    tmf.tab1.setTextColor(-1275068417);
                    tmf.tab2.setBackgroundResource(R.drawable.fr_tabbed_menu_selected);
                    tmf.tab2.setTextColor(-1);
                }
                return;
        }
    }
}
