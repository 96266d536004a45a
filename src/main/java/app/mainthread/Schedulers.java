/*
 * Exposes one main-thread Scheduler, resolved during class initialization from the holder class.
 */
package app.mainthread;

import io.reactivex.Scheduler;
import io.reactivex.internal.util.ExceptionHelper;

public final class Schedulers {
    private static final Scheduler scheduler;

    // Resolve the main-thread scheduler once; any failure is rethrown as an unchecked exception.
    static {
        Scheduler mainThread;
        try {
            // Reading the holder field triggers its static initializer, which builds the Handler
            // on the main Looper.
            mainThread = MainSchedulerHolder.scheduler;
            if (mainThread == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        // Assigned only after the try succeeds, so a failed resolution leaves the class unusable.
        scheduler = mainThread;
    }

    public static Scheduler getScheduler() {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return scheduler;
    }
}
