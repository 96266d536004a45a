/*
 * Async callback that casts a successful result to Boolean and takes no further action, errors
 * included.
 */
package app.chat2;

import subscriptions.AsyncCallback;

final class IgnoreBooleanCallbackC extends AsyncCallback {
    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        Boolean aBoolean = (Boolean) result;
    }
}
