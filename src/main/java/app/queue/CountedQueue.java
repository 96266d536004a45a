package app.queue;

import errors.LoadFailure;

/** A queue whose current size can be observed. */
public interface CountedQueue extends Queue, LoadFailure {
  /**
   * Returns how many values the queue currently holds.
   */
  int size();
}
