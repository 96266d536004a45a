package app.queue;

/** A simple queue of values. */
public interface Queue {
  /**
   * Returns whether the value was accepted into the queue.
   */
  boolean offer(Object object);

  boolean isEmpty();

  Object poll();

  void clear();
}
