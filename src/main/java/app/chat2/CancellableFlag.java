/*
 * Minimal Disposable whose only state is a flag that dispose sets and isDisposed reports, marking
 * an emitter cancelled.
 */
package app.chat2;

import io.reactivex.disposables.Disposable;

/**
 * {@link Disposable} - указатель на изменение состояния.
 */
final class CancellableFlag implements Disposable {

    private boolean cancelled = false;

    @Override
    public final void dispose() {
        cancelled = true;
    }

    @Override
    public final boolean isDisposed() {
        return cancelled;
    }

}
