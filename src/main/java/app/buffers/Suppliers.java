package app.buffers;

public final class Suppliers {
  /** Returns a provider that caches the first value supplied by the delegate. */
  public static Provider memoize(Provider delegate) {
    // Each call builds a new memoizer, so caching is per returned provider.
    return new MemoizedSupplier(delegate);
  }
}
