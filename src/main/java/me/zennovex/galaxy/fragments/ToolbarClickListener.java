/*
 * One click listener shared by three screens, choosing its action by kind; the target must be the
 * fragment type named for that kind, or the cast throws.
 */
package me.zennovex.galaxy.fragments;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import me.zennovex.galachat.R;

final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;       // 0 = ChatFragment input, 1 = ConfirmationDialogFragment, other = TabbedMenuFragment tab
    final androidx.fragment.app.Fragment target;

    public ToolbarClickListener(int kind, androidx.fragment.app.Fragment target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0: {
            ChatFragment chatFragment = (ChatFragment) target;
            chatFragment.inputField.requestFocus();
            // Below API 24 the keyboard is shown explicitly after focusing; flag 1 is
            // SHOW_IMPLICIT.
            if (Build.VERSION.SDK_INT < 24)
                ((InputMethodManager)
                        chatFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(chatFragment.inputField, 1);
            chatFragment.chatHost.onInputClicked(chatFragment);
            return;
        }
        case 1:
            ((ConfirmationDialogFragment) target).dismiss();
            return;
        default: {
            TabbedMenuFragment tabbedMenu = (TabbedMenuFragment) target;
            // Group 12 is entered only if it is not already current. The chosen tab gets the
            // selected background and opaque white text. The other tab gets no background and
            // alpha 0xB3, about 70% white.
            if (tabbedMenu.adapter.currentGroup != 0xC) {
                tabbedMenu.adapter.enterGroup(0xC);
                tabbedMenu.tab1.setBackgroundResource(R.drawable.fr_tabbed_menu_selected);
                tabbedMenu.tab1.setTextColor(0xFFFFFFFF);
                tabbedMenu.tab2.setBackgroundResource(0);
                tabbedMenu.tab2.setTextColor(0xB3FFFFFF);
            }
            return;
        }
        }
    }
}
