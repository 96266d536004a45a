/*
 * Wraps a Runnable for a Handler so the task can be cancelled and its errors reach RxJava's global
 * hook.
 */
package app.mainthread;

import android.os.Handler;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.disposables.Disposable;

final class ScheduledRunnable implements Runnable, Disposable {

    private final Handler handler;
    private final Runnable runnable;
    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void dispose() {
        // removeCallbacks(this) matches both postDelayed and Message.obtain paths, since this
        // object is the callback in each.
        handler.removeCallbacks(this);
        disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            // Exceptions go to RxJavaPlugins.onError instead of leaving the Handler callback
            // directly.
            RxJavaPlugins.onError(t);
        }
    }
}
