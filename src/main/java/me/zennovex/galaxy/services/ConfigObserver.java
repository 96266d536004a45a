/*
 * Receives the result of the user lookup started by PendingNotification.load, stores it as the
 * avatar and delivers once the icon is also ready; an error leaves avatar null, which keeps
 * isReady false.
 */
package me.zennovex.galaxy.services;

import app.data.AppUser;

import subscriptions.AsyncCallback;

final class ConfigObserver extends AsyncCallback {

    final PendingNotification outer;

    ConfigObserver(PendingNotification instance) {

        this.outer = instance;
    }

    @Override
    public final void onError(Throwable cause) {

    }

    @Override
    public final void onSuccess(Object value) {
        AppUser avatar = (AppUser) value;
        PendingNotification instance = this.outer;
        instance.avatar = avatar;

        if (PendingNotification.isReady(instance)) {
            PendingNotification.deliver(instance);
        }
    }
}
