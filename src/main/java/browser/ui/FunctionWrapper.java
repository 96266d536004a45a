/*
 * Lets one wrapped object serve as an RxJava Consumer, an RxJava Function or an Unregistrar,
 * depending on the call made on it. Each role casts the object differently, so it must have the
 * type the caller relies on.
 */
package browser.ui;

import app.callbacks.Callback;
import app.callbacks.Unregistrar;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import functions.OneArgFunction;
import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionWrapper
    implements Consumer, Function,
    Unregistrar
{
  public final Object function;

  public FunctionWrapper(Object function) {
    this.function = function;
  }

  @Override
  public void accept(Object element) {
    // The wrapped object must be a OneArgFunction here, and its result is discarded.
    OneArgFunction callback = (OneArgFunction) function;
    Intrinsics.checkNotNullParameter(callback, "$tmp0");
    callback.invoke(element);
  }

  @Override
  public Object apply(Object value) {
    OneArgFunction callback = (OneArgFunction) function;
    Intrinsics.checkNotNullParameter(callback, "$tmp0");
    // The cast throws ClassCastException if the callback returns something other than a SingleSource.
    return (SingleSource) callback.invoke(value);
  }

  /**
   * Here the wrapped object is treated as a Collection, and the callback is removed from it.
   */
  @Override
  public void unregister(Callback map) {
    ((Collection) function).remove(map);
  }
}
