/*
 * Schedules Runnables onto a Handler as delayed Messages tagged with this worker. A single dispose
 * removes all pending messages together. The volatile flag lets other threads see disposal.
 */
package app.mainthread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler.Worker;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

final class HandlerWorker extends Worker {

    private final Handler handler;
    private final boolean async;
    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @SuppressLint("NewApi")
    @Override
    public
    Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
        if (runnable == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        // Once disposed, no new message is sent and an empty Disposable is returned.
        if (disposed) return EmptyDisposable.INSTANCE;

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, runnable);

        Message message = Message.obtain(handler, scheduled);
        message.obj = this; // Used as token for batch disposal of this worker's runnables.

        if (async) {
            AsyncMessages.setAsync(message);
        }

        handler.sendMessageDelayed(message, unit.toMillis(delay));

        // The second check covers dispose running on another thread between the first check and
        // the send. Its token removal may miss this message, so the message is removed here
        // directly.
        if (disposed) {
            handler.removeCallbacks(scheduled);
            return EmptyDisposable.INSTANCE;
        }

        return scheduled;
    }

    @Override
    public void dispose() {
        disposed = true;
        // Removal by token clears every pending message this worker sent, each tagged with this in
        // schedule.
        handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean isDisposed() {
        return disposed;
    }
}
