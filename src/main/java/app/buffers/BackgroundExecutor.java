package app.buffers;

import java.util.concurrent.Executor;

final class BackgroundExecutor implements Executor {

  @Override
  public void execute(Runnable command) {
    // Nothing runs on the calling thread; every command goes to Threads.post.
    Threads.post(command);
  }
}
