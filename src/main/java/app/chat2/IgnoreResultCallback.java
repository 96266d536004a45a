/*
 * Async callback that casts a successful result to AppUser and does nothing more; onError is
 * empty.
 */
package app.chat2;

import app.data.AppUser;
import subscriptions.AsyncCallback;

final class IgnoreResultCallback extends AsyncCallback {
    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        AppUser appUser = (AppUser) result;
    }
}
