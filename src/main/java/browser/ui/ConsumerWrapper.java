package browser.ui;

import consumers.Scheduler;
import functions.OneArgFunction;
import runtime.Intrinsics;

/**
 * Adapts a one-argument function to Scheduler; the function's return value is discarded.
 */
public final class ConsumerWrapper implements Scheduler {
  public final OneArgFunction consumer;

  public ConsumerWrapper(OneArgFunction consumer) {
    this.consumer = consumer;
  }

  @Override
  public void accept(Object item) {
    OneArgFunction consumer = this.consumer;
    Intrinsics.requireNotNullArg("$tmp0", consumer);
    consumer.invoke(item);
  }
}
