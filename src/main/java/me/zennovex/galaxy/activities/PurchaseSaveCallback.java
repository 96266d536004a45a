/*
 * Receives the outcome of saving a purchase in the background: success is ignored, and an error is
 * logged to StatsLogger with a billing prefix.
 */
package me.zennovex.galaxy.activities;

import subscriptions.AsyncCallback;
import app.stats.StatsLogger;

final class PurchaseSaveCallback extends AsyncCallback<Boolean> {
    @Override
    public final void onSuccess(Boolean item) {

    }

    @Override
    public final void onError(Throwable throwable) {
        StatsLogger.getInstance().log("billing, save purchase: " + throwable.toString());
    }
}
