package me.zennovex.galaxy.activities;

import callbacks.AsyncCallback;
import logging.ErrorLogger;

/**
 * Saving a purchase is fire-and-forget: success does nothing and errors are only logged.
 */
final class PurchaseSaveCallback extends AsyncCallback<Boolean> {
    @Override
    public final void onSuccess(Boolean item) {

    }

    @Override
    public final void onError(Throwable throwable) {
        ErrorLogger.getInstance().log("billing, save purchase: " + throwable.toString());
    }
}
