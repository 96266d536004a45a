/*
 * Handles button clicks for three kinds of fragment, with the action code choosing what happens: 0
 * dismisses a rating dialog, records it as shown and opens a support page; 1 passes the click to a
 * balance fragment's listener; any other code dismisses a tabbed menu. Each branch casts the
 * owner, so its type must match the code.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and read on every click to choose the branch.
     */
    public final int action;

    final androidx.fragment.app.Fragment owner;

    public DialogButtonClickListener(int action, androidx.fragment.app.Fragment owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GooglePlayRateDialog dialog = (GooglePlayRateDialog) this.owner;
                dialog.dismiss();
                // Recorded before the page opens, so a failure below still leaves the rating
                // marked as shown.
                GooglePlayRateDialog.rememberRatingShown(dialog);
                // The link carries the dialog's uid and encoded password, and oldVersion picks one
                // of two parentid values. If the host activity is not AcGalaxyPlanet the cast
                // throws ClassCastException, which is swallowed, so the click only dismisses.
                try {
                    ((AcGalaxyPlanet) ((GooglePlayRateDialog) this.owner).getActivity())
                            .openUrl(((GooglePlayRateDialog) this.owner).oldVersion
                                    ? String.format("https://service.example/services/?userID=%d&password=%s&usercur=%d&a=support_faq&parentid=249&", ((GooglePlayRateDialog) this.owner).uid, android.net.Uri.encode(((GooglePlayRateDialog) this.owner).password), ((GooglePlayRateDialog) this.owner).uid)
                                    : String.format("https://service.example/services/?userID=%d&password=%s&usercur=%d&a=support_faq&parentid=248&", ((GooglePlayRateDialog) this.owner).uid, android.net.Uri.encode(((GooglePlayRateDialog) this.owner).password), ((GooglePlayRateDialog) this.owner).uid), false);
                } catch (ClassCastException ignored) {
                }
                return;
            case 1:
                BalanceFragment bfragment = (BalanceFragment) this.owner;
                // With no listener set, the click does nothing.
                if (bfragment.balanceListener != null) {
                    bfragment.balanceListener.onButtonClick();
                }
                return;
        }
        ((TabbedMenuFragment) this.owner).dismiss();
    }
}
