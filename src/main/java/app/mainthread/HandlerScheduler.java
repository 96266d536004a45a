/*
 * Runs RxJava work on one Android Handler, with direct tasks posted straight to it and Worker
 * tasks delegated to HandlerWorker. Each returned ScheduledRunnable is the Disposable that cancels
 * that single task.
 */
package app.mainthread;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.Scheduler.Worker;
import io.reactivex.disposables.Disposable;

final class HandlerScheduler extends Scheduler {

    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
        // async is always false here, so no worker from this scheduler marks its messages
        // asynchronous.
        this.async = false;
    }

    @Override
    public Worker      createWorker() {
        return new HandlerWorker(handler, async);
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit) {
        if (runnable == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, runnable);
        // The direct post uses no token, so only disposing the returned ScheduledRunnable cancels
        // it; no worker disposal reaches it.
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }
}
