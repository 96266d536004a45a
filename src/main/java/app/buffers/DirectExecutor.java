/*
 * Runs each task on the calling thread at once.
 */
package app.buffers;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
  @Override
  public void execute(Runnable command) {
    command.run();
  }
}
