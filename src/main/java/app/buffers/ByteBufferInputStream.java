/*
 * Exposes a ByteBuffer as an InputStream, with each read advancing the buffer's own position.
 */
package app.buffers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

final class ByteBufferInputStream extends InputStream {
  private final ByteBuffer buffer;
  /**
   * A value of -1 means that mark has not been called yet.
   */
  private int markPosition = -1;

  ByteBufferInputStream(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public int available() {
    return buffer.remaining();
  }

  @Override
  public synchronized void mark(int readlimit) {
    // readlimit is ignored, because the whole buffer stays available, so reset can always return
    // to this position.
    markPosition = buffer.position();
  }

  @Override
  public boolean markSupported() {
    return true;
  }

  @Override
  public int read() {
    if (!buffer.hasRemaining()) {
      return -1;
    }
    // Masks the signed byte to 0..255, so that -1 is returned only at the end of the stream.
    return buffer.get() & 0xFF;
  }

  @Override
  public synchronized void reset() throws IOException {
    if (markPosition == -1) {
      throw new IOException("Cannot reset to unset mark position");
    }
    buffer.position(markPosition);
  }

  @Override
  public long skip(long byteCount) {
    if (!buffer.hasRemaining()) {
      return -1;
    }
    long toSkip = Math.min(byteCount, available());
    buffer.position((int) (buffer.position() + toSkip));
    return toSkip;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) {
    if (!this.buffer.hasRemaining()) {
      return -1;
    }

    // Caps the request at the bytes remaining, so that get never throws BufferUnderflowException.
    int toRead = Math.min(byteCount, available());
    this.buffer.get(buffer, byteOffset, toRead);
    return toRead;
  }
}
