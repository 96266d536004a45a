package browser.ui;

import app.callbacks.PageContent;
import app.callbacks.Unregistrar;
import consumers.Scheduler;
import consumers.Transformer;
import functions.OneArgFunction;
import registry.Registry;
import results.Result;
import runtime.Intrinsics;

/**
 * One wrapper serves three interfaces by casting the stored object, so that object must match the
 * interface being called.
 */
public final class FunctionWrapper
    implements Scheduler, Transformer,
    Unregistrar
{
  public final Object function;

  public FunctionWrapper(Object function) {
    this.function = function;
  }

  @Override
  public void accept(Object element) {
    OneArgFunction callback = (OneArgFunction) function;
    Intrinsics.requireNotNullArg("$tmp0", callback);
    callback.invoke(element);
  }

  @Override
  public Object apply(Object value) {
    OneArgFunction callback = (OneArgFunction) function;
    Intrinsics.requireNotNullArg("$tmp0", callback);
    // The cast throws ClassCastException if the callback returns something other than a Result.
    return (Result) callback.invoke(value);
  }

  @Override
  public void unregister(PageContent map) {
    Registry.remove((Registry) function, map);
  }
}
