package app.buffers;

import androidx.collection.SimpleArrayMap;

/**
 * An {@link SimpleArrayMap} that computes its hash code only once and caches it until the next
 * modification.
 */
public final class HashCachingMap extends SimpleArrayMap {
  /**
   * Zero doubles as "not computed", so a map whose real hash is zero recomputes it on every call.
   */
  private int cachedHash;

  @Override
  public void clear() {
    // zero the hash code
    cachedHash = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    // a cached value of zero means the hash code has not been computed
    // since the last modification.
    if (cachedHash == 0) {
      cachedHash = super.hashCode();
    }
    return cachedHash;
  }

  @Override
  public void putAll(SimpleArrayMap from) {
    cachedHash = 0;
    super.putAll(from);
  }

  @Override
  public Object removeAt(int i) {
    // the hash code computed prior to calling this method
    // may no longer be valid, so we zero it out.
    cachedHash = 0;
    return super.removeAt(i);
  }

  @Override
  public Object setValueAt(int i, Object value) {
    cachedHash = 0;
    return super.setValueAt(i, value);
  }

  @Override
  public Object put(Object k, Object v) {
    // Cleared before delegating, so a put that throws still leaves no stale hash.
    cachedHash = 0;
    return super.put(k, v);
  }


}
