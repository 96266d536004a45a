package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

/**
 * Holds the main-looper scheduler, created when this class is first initialized.
 */
final class MainSchedulerHolder {
    static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
}
