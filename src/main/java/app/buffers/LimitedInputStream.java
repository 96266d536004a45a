package app.buffers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link FilterInputStream} that checks to see if the expected length of
 * data matches the length returned, and throws when the stream ends before
 * the expected number of bytes was read.
 */
public final class LimitedInputStream extends FilterInputStream {

  private final long expectedLength;

  private int bytesRead;

  private LimitedInputStream(InputStream in, long expectedLength) {
    super(in);
    this.expectedLength = expectedLength;
  }

  /**
   * Adds up the bytes read. At end of stream, throws if fewer than expectedLength arrived; reading
   * more than expected is not an error.
   */
  private void accumulate(int bytesRead) throws IOException {
    if (bytesRead >= 0) {
      this.bytesRead += bytesRead;
    } else if (expectedLength - this.bytesRead > 0) {
        throw new IOException(
            "Failed to read all expected data, expected: "
                + expectedLength
                + ", but read: "
                + this.bytesRead);
    }
  }

  /**
   * Create a new {@link LimitedInputStream} wrapping an input stream.
   *
   * @param in an {@link InputStream}
   * @param count expected number of bytes to read
   * @return an {@link LimitedInputStream}
   */
  public static LimitedInputStream of(InputStream in, long count) {
    return new LimitedInputStream(in, count);
  }

  @Override
  public synchronized int available() throws IOException {
    long available = expectedLength - bytesRead;
    long actuallyAvailable = in.available();
    // Reports the larger of the expected remainder and what the wrapped stream has, so it can
    // exceed what a read returns right now.
    return (int) Math.max(available, actuallyAvailable);
  }

  @Override
  public synchronized int read() throws IOException {
    int value = super.read();
    // A single-byte read counts as 1; end of stream passes -1 so the shortfall check runs.
    accumulate(value >= 0 ? 1 : -1);
    return value;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    // Routed through the three-argument read so each byte is counted exactly once.
    return read(buffer, 0, buffer.length);
  }

  @Override
  public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
    int actualLength = super.read(buffer, offset, length);
    accumulate(actualLength);
    return actualLength;
  }
}
