/*
 * Routes clicks from several fragments through one listener, where the type code picks which
 * fragment the stored reference is cast to and what is done. Code 0 dismisses a menu dialog and 1
 * asks the chat's host to close the chat. Code 2 dismisses the rate dialog, records that it was
 * shown and opens the store page. Any other code forwards to a balance fragment's listener if one
 * is set.
 */
package me.zennovex.galaxy.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DialogClickListener2 implements View.OnClickListener {

    /**
     * Must match the kind of fragment passed as ref, or the cast in onClick throws
     * ClassCastException.
     */
    public final int type;
    final androidx.fragment.app.Fragment ref;

    public DialogClickListener2(int type, androidx.fragment.app.Fragment ref) {
        this.type = type;
        this.ref = ref;

    }

    @Override
    public final void onClick(View v) {
        switch(type) {
            case 0:
                MenuDialogFragment2 dialog = (MenuDialogFragment2)ref;
                dialog.dismiss();
                return;
            case 1:
                ChatFragment chat = (ChatFragment)ref;
                chat.chatHost.closeChat();
                return;
            case 2:
            default: {
                // Reached for 2 and for every unlisted code: 2 maps to inner case 0, anything else
                // to inner case 1.
                switch (type == 2 ? 0 : 1) {
                    case 0:
                        GooglePlayRateDialog dialog1 = (GooglePlayRateDialog)ref;
                        dialog1.dismiss();
                        GooglePlayRateDialog.rememberRatingShown(dialog1);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "me.zennovex.galachat"));
                        // The store intent is started from the dialog after it has been dismissed
                        // and marked as shown.
                        dialog1.startActivity(intent);
                        return;
                    case 1: {
                        BalanceFragment fragment = (BalanceFragment)ref;
                        if(fragment.balanceListener != null)
                            fragment.balanceListener.onBalanceClick();
                    }
                }
            }
        }
    }



}
