/*
 * Receives Bundles from an RxJava stream and restores AcAstral's auth and link holders from each
 * one. It behaves like ActivityCallback with type 0, and it also ignores completion and errors.
 */
package me.zennovex.galaxy.activities;

import android.os.Bundle;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class AstralCallback implements Observer {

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
    public final void onSubscribe(Disposable failureIntent) {
        // Keeps the handle on the activity (loadFailure, disposed in onPause).
        astral.loadFailure = failureIntent;
    }

    @Override
    public final void onNext(Object state) {
        Bundle bundle = (Bundle) state;
        astral.rememberAuth.restore(bundle);
        astral.rememberLinks.restore(bundle);
    }

    @Override
    public final void onError(Throwable th) { }
}
