package app.queue;

import io.reactivex.disposables.Disposable;

/** A queue whose current size can be observed. */
public interface CountedQueue extends Queue, Disposable {
  /**
   * Returns how many values the queue currently holds.
   */
  int size();
}
