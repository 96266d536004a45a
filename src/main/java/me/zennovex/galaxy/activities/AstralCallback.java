package me.zennovex.galaxy.activities;

import android.os.Bundle;

import streams.StreamObserver;
import subscriptions.SubscriptionHandle;

/**
 * Restores the AcAstral state. This matches the type 0 path of ActivityCallback.
 */
final class AstralCallback implements StreamObserver {

    final AcAstral astral;

    /**
     * @param astral    context
     */
    AstralCallback(AcAstral astral) {
        this.astral = astral;
    }

    @Override
    public final void onComplete() { }

    @Override
    public final void onSubscribe(SubscriptionHandle failureIntent) {
        // Keeps the handle on the activity, under the field name timer.
        astral.timer = failureIntent;
    }

    @Override
    public final void onNext(Object state) {
        Bundle bundle = (Bundle) state;
        // Auth state is restored before links, the same order as in ActivityCallback.
        astral.rememberAuth.restore(bundle);
        astral.rememberLinks.restore(bundle);
    }

    @Override
    public final void onError(Throwable th) { }
}
