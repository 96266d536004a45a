/*
 * Async callback that takes a Boolean result and acts on neither success nor error; onSuccess only
 * casts the result.
 */
package me.zennovex.galaxy.activities;

import subscriptions.AsyncCallback;

final class BooleanNoOpCallback extends AsyncCallback {
    BooleanNoOpCallback() {
    }

    @Override // e8.AsyncCallback
    public void onSuccess(Object result) {
        Boolean z = (Boolean) result;
    }

    @Override // e8.AsyncCallback
    public void onError(Throwable t) {
    }
}
