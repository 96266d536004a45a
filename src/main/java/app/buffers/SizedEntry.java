/*
 * Pairs a cached value with the size that was counted for it.
 */
package app.buffers;

final class SizedEntry {
  final int size;
  final Object value;

  SizedEntry(int size, Object value) {
    this.value = value;
    this.size = size;
  }
}
