/*
 * Pools wrappers around a RecyclableBufferedInputStream and records the last IOException from a
 * read or a skip. obtain takes a wrapper from the shared pool, or creates one, and attaches the
 * stream. release clears the stream and the stored exception and puts the wrapper back into the
 * pool. After release the wrapper must not be used until obtain hands it out again, because its
 * stream is null by then.
 */
package app.buffers;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/** Wraps an {@link InputStream} and remembers the last {@link IOException} thrown by it. */
public final class RecyclableInputStream extends InputStream {

  /**
   * All access to the pool is synchronized on the pool itself, because obtain and release may run
   * on different threads.
   */
  private static final ArrayDeque<RecyclableInputStream> pool;

  static {
    int poolSize = 0;
    pool = new ArrayDeque<>(0);
  }

  private InputStream stream;
  private IOException exception;

  RecyclableInputStream() {}

  public static RecyclableInputStream obtain(RecyclableBufferedInputStream stream) {
    RecyclableInputStream result;
    synchronized (pool) {
      result = pool.poll();
    }
    if (result == null) {
      result = new RecyclableInputStream();
    }
    result.stream = stream;
    return result;
  }

  /** Returns the exception thrown by the last failed read or skip call. */
  public IOException getException() {
    return exception;
  }

  @Override
  public int available() throws IOException {
    return stream.available();
  }

  @Override
  public void close() throws IOException {
    // Only read and skip record exceptions; close, mark, reset and available let them pass without
    // storing them.
    stream.close();
  }

  public void release() {
    // Clears the state before pooling, so that the next user does not see the previous stream's
    // error.
    exception = null;
    stream = null;
    synchronized (pool) {
      pool.offer(this);
    }
  }

  @Override
  public void mark(int readlimit) {
    stream.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return stream.markSupported();
  }

  @Override
  public int read() throws IOException {
    try {
      return stream.read();
    } catch (IOException e) {
      // Stores the exception and then rethrows it, so callers still get it and can also query it
      // later through getException.
      exception = e;
      throw e;
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    stream.reset();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    try {
      return stream.skip(byteCount);
    } catch (IOException e) {
      exception = e;
      throw e;
    }
  }

  @Override
  public int read(byte[] b) throws IOException {
    try {
      return stream.read(b);
    } catch (IOException e) {
      exception = e;
      throw e;
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      return stream.read(b, off, len);
    } catch (IOException e) {
      exception = e;
      throw e;
    }
  }
}
