package browser.ui;

import io.reactivex.functions.Consumer;
import functions.OneArgFunction;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a one-argument function to Consumer; the function's return value is discarded.
 */
public final class ConsumerWrapper implements Consumer {
  public final OneArgFunction consumer;

  public ConsumerWrapper(OneArgFunction consumer) {
    this.consumer = consumer;
  }

  @Override
  public void accept(Object item) {
    OneArgFunction consumer = this.consumer;
    Intrinsics.checkNotNullParameter(consumer, "$tmp0");
    consumer.invoke(item);
  }
}
