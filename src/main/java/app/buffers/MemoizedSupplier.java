/*
 * Wraps a supplier and returns its first non-null result on every later call.
 */
package app.buffers;

import com.bumptech.glide.util.GlideSuppliers.GlideSupplier;
import com.bumptech.glide.util.Preconditions;

final class MemoizedSupplier implements GlideSupplier {
  final GlideSupplier delegate;
  private volatile Object value;

  MemoizedSupplier(GlideSupplier delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get() {
    // Double-checked locking on a volatile field: the lock is taken only until a value is set. A
    // null from the delegate throws and leaves the field unset, so the next call retries.
    if (value == null) {
      synchronized (this) {
        if (value == null) {
          Object first = delegate.get();
          Preconditions.checkNotNull(first);
          value = first;
        }
      }
    }
    return value;
  }
}
