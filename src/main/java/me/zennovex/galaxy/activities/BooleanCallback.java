/*
 * An AsyncCallback that discards both the result and any error.
 */
package me.zennovex.galaxy.activities;

import subscriptions.AsyncCallback;

final class BooleanCallback extends AsyncCallback {

    @Override
    public final void onError(Throwable th1) {
    }

    @Override
    public final void onSuccess(Object obj) {
    }
}
