/*
 * Holds an array together with the offset and length of the part of it in use.
 */
package app.buffers;

final class BufferSlice {
  final byte[] data;
  final int offset;
  final int length;

  BufferSlice(byte[] data, int offset, int length) {
    this.data = data;
    this.offset = offset;
    this.length = length;
  }
}
