package me.zennovex.galaxy.activities;

import observers.ResultObserver;

/**
 * Observer that ignores both the result and any error.
 */
final class BooleanCallback extends ResultObserver {

    @Override
    public final void onError(Throwable th1) {
    }

    @Override
    public final void onSuccess(Object obj) {
    }
}
