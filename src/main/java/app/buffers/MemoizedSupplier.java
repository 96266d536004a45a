package app.buffers;

import app.measurement.AppUtils;

final class MemoizedSupplier implements Provider {
  final Provider delegate;
  private volatile Object value;

  MemoizedSupplier(Provider delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get() {
    // Volatile double-checked read: the delegate runs again only while no value has been stored.
    if (value == null) {
      synchronized (this) {
        if (value == null) {
          Object first = delegate.get();
          AppUtils.requireNonNull(first);
          value = first;
        }
      }
    }
    return value;
  }
}
