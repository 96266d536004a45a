/*
 * Wraps Glide's UI-thread posting as an Executor, for callers that need their work run on the main
 * thread.
 */
package app.buffers;

import com.bumptech.glide.util.Util;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {

  @Override
  public void execute(Runnable command) {
    // Nothing runs on the calling thread; every command is posted to the main thread.
    Util.postOnUiThread(command);
  }
}
