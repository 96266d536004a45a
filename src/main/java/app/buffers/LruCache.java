/*
 * Keeps values up to a total size limit and drops the least recently used ones first. Each value
 * is stored in a SizedEntry together with the size sizeOf gave for it, so removal subtracts
 * exactly what was added. Subclasses can override sizeOf and entryRemoved.
 */
package app.buffers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache that evicts the least recently used entries first.
 */
public class LruCache {
  /**
   * Access order is true, so get and put move a key to the end and iteration starts at the least
   * recently used entry.
   */
  private final LinkedHashMap map = new LinkedHashMap(100, 0.75F, true);
  private long maxSize;
  private long currentSize;

  public LruCache(long maxSize) {
    this.maxSize = maxSize;
  }

  public final void evictAll() {
    this.trimToSize(0L);
  }

  public final synchronized Object get(Object key) {
    SizedEntry entry = (SizedEntry) map.get(key);
    return entry != null ? entry.value : null;
  }

  public final synchronized long size() {
    return currentSize;
  }

  protected int sizeOf(Object value) {
    return 1;
  }

  protected void entryRemoved(Object key, Object oldValue) {
  }

  public final synchronized Object put(Object key, Object value) {

    int itemSize = sizeOf(value);
    // An item whose size reaches maxSize is never stored and is reported as removed at once. With
    // the default size of 1, a maxSize of 1 rejects every put.
    if (itemSize >= maxSize) {
      entryRemoved(key, value);
      return null;
    }

    if (value != null) {
      currentSize += itemSize;
    }

    SizedEntry entry = value == null ? null : new SizedEntry(itemSize, value);
    SizedEntry prev = (SizedEntry) map.put(key, entry);
    if (prev != null) {
      currentSize -= prev.size;
      if (!prev.value.equals(value)) {
        entryRemoved(key, prev.value);
      }
    }

    // For example, with maxSize 3 and the default sizes, a fourth distinct key takes currentSize
    // to 4 and evicts the oldest entry.
    trimToSize(maxSize);
    return (prev != null ? prev.value : null);

  }

  public final synchronized Object remove(Object key) {
    SizedEntry entry = (SizedEntry) map.remove(key);
    if (entry == null) {
      return null;
    } else {
      this.currentSize -= entry.size;
      return entry.value;
    }
  }

  protected final synchronized void trimToSize(long maxSize) {
    while (currentSize > maxSize) {
      Iterator iterator = map.entrySet().iterator();
      // Always takes the head, which is the least recently used entry, and repeats until the total
      // fits.
      Map.Entry toRemove = (Map.Entry) iterator.next();
      SizedEntry value = (SizedEntry) toRemove.getValue();
      currentSize -= value.size;
      Object key = toRemove.getKey();
      iterator.remove();
      this.entryRemoved(key, value.value);
    }

  }
}
