package app.buffers;

import com.bumptech.glide.util.GlideSuppliers.GlideSupplier;

public final class Suppliers {
  /** Returns a provider that caches the first value supplied by the delegate. */
  public static GlideSupplier memoize(GlideSupplier delegate) {
    // Each call builds a new memoizer, so caching is per returned provider.
    return new MemoizedSupplier(delegate);
  }
}
