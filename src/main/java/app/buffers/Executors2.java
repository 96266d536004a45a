/*
 * Hands out one shared instance each of the direct executor, which runs tasks on the caller's
 * thread, and of MainThreadExecutor.
 */
package app.buffers;

import java.util.concurrent.Executor;

public final class Executors2 {
  private static final Executor directExecutor = new DirectExecutor();
  private static final Executor mainThreadExecutor = new MainThreadExecutor();

  public static Executor getDirectExecutor() {
    return directExecutor;
  }

  public static Executor getMainThreadExecutor() {
    return mainThreadExecutor;
  }

}
