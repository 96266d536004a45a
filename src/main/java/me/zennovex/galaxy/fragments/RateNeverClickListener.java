/*
 * Dismisses the rating dialog, then records "don't show again" with the current app version
 * through rememberRatingShown.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class RateNeverClickListener implements View.OnClickListener {
    final GooglePlayRateDialog owner;

    RateNeverClickListener(GooglePlayRateDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.owner.dismiss();
        GooglePlayRateDialog.rememberRatingShown(this.owner);
    }
}
