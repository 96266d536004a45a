package app.buffers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public final class ByteBufferUtil {

  /**
   * Holds at most one 16 KB scratch array; getAndSet(null) hands it to one caller at a time, and
   * others allocate their own.
   */
  private static final AtomicReference<byte[]> reusableBuffer = new AtomicReference<>();

  /**
   * Creates a new {@link ByteBuffer} with the given file's content.
   *
   * @param file The file to read the content of.
   *
   * @return A new {@link ByteBuffer} containing the file's contents.
   *
   * @throws IOException If the file cannot be read into memory.
   */
  public static MappedByteBuffer mapFile(File file) throws IOException {
    RandomAccessFile raf = null;
    FileChannel channel = null;
    try {
      long fileLen = file.length();

      // FileChannel.map rejects sizes above Integer.MAX_VALUE, and an empty file is refused as
      // well.
      if (fileLen > Integer.MAX_VALUE) {
        throw new IOException("File too large to map into memory");
      }
      if (fileLen == 0) {
        throw new IOException("File unsuitable for memory mapping");
      }

      raf = new RandomAccessFile(file, "r");
      channel = raf.getChannel();

      // load() asks for the pages to be brought into memory now; a mapping stays valid after its
      // channel is closed.
      return channel.map(FileChannel.MapMode.READ_ONLY, 0, fileLen).load();
    } finally {
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException e) {
          // Ignored.
        }
      }
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
          // Ignored.
        }
      }
    }
  }

  /**
   * Creates a new {@link ByteBuffer} containing the contents of the given {@link InputStream}.
   *
   * <p>If the contents of the {@link InputStream} are already in a byte[], use {@link
   * java.nio.ByteBuffer#wrap(byte[])} to avoid an extra copy.
   *
   * @param is The input stream to read from.
   *
   * @return A new {@link ByteBuffer} with bytes exposed from the {@link InputStream}.
   *
   * @throws IOException Thrown if there is any error reading from the stream.
   */
  public static ByteBuffer readToBuffer(InputStream is) throws IOException {
    final int bufferSize = 16 * 1024;
    ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
    byte[] buffer = reusableBuffer.getAndSet(null);
    if (buffer == null) {
      buffer = new byte[bufferSize];
    }
    int size;
    // Loops until read returns -1; a read of 0 bytes writes nothing and continues.
    while ((size = is.read(buffer)) >= 0) {
      baos.write(buffer, 0, size);
    }
    // The scratch array goes back to the pool only after a full read; if read throws, it is
    // dropped.
    reusableBuffer.set(buffer);

    byte[] bytes = baos.toByteArray();
    // The direct buffer holds a second copy. After put the position is at the end, so it must be
    // rewound.
    ByteBuffer blankBuffer = ByteBuffer.allocateDirect(bytes.length);
    blankBuffer.put(bytes);
    return rewind(blankBuffer);
  }

  /**
   * Rewinds the given {@link java.nio.ByteBuffer} and returns the same byte buffer.
   *
   * @param byteBuffer The buffer to rewind.
   *
   * @return The parameter buffer.
   */
  public static ByteBuffer rewind(ByteBuffer byteBuffer) {
    // The cast is needed where Buffer.position returns Buffer rather than ByteBuffer; the limit is
    // left unchanged.
    return (ByteBuffer) byteBuffer.position(0);
  }

  /**
   * Get the data of this buffer as an array, returning the backing array itself when it holds
   * exactly that data and a copy otherwise.
   */
  public static byte[] toByteArray(ByteBuffer buffer) {
    BufferSlice bufferSlice;
    // Read-only and array-less buffers expose no usable array, so they take the copying path.
    if (buffer.isReadOnly() || !buffer.hasArray()) {
      bufferSlice = null;
    } else {
      bufferSlice = new BufferSlice(buffer.array(), buffer.arrayOffset(), buffer.limit());
    }

    // The array is returned as-is only when it starts at offset 0 and the limit equals its length;
    // the caller then shares the buffer's storage.
    if (bufferSlice != null && bufferSlice.offset == 0
        && bufferSlice.length == bufferSlice.data.length) {
      // If the buffer's array is exactly the data we want, no need to copy it, just return the
      // array.
      return buffer.array();
    } else {
      // The read-only view has its own position, so copying from 0 to limit leaves the caller's
      // position untouched.
      ByteBuffer readOnlyBuffer = buffer.asReadOnlyBuffer();
      byte[] bytes = new byte[readOnlyBuffer.limit()];
      readOnlyBuffer.position(0);
      readOnlyBuffer.get(bytes);
      return bytes;
    }
  }

  /**
   * Rewinds the buffer and writes its bytes from the start to {@link
   * java.nio.ByteBuffer#limit()} to the given file.
   *
   * <p>If an exception occurs, the output file may contain part of a written ByteBuffer. Clients
   * should decide on a case-by-case basis whether or not to delete the file if an exception occurs.
   *
   * <p>Note that this method makes no effort to preserve the original {@code byteBuffer#position()}
   * before this method is called.
   *
   * @param byteBuffer The buffer to written.
   * @param file       The file to write the buffer's contents to.
   *
   * @throws IOException If the file cannot be written.
   */
  public static void writeToFile(ByteBuffer byteBuffer, File file) throws IOException {
    // Writes from 0 to limit whatever the current position was; afterwards the position is at
    // limit.
    byteBuffer = (ByteBuffer) byteBuffer.position(0);
    FileChannel channel = null;
    RandomAccessFile rf = null;
    try {
      rf = new RandomAccessFile(file, "rw");
      channel = rf.getChannel();
      channel.write(byteBuffer);
      // force(false) flushes the file content but not its metadata.
      channel.force(false);
      // Closing inside the try lets close failures propagate; the finally closes again quietly
      // only on error paths.
      channel.close();
      rf.close();
    } finally {
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException e) {
          // Ignored.
        }
      }
      if (rf != null) {
        try {
          rf.close();
        } catch (IOException e) {
          // Ignored.
        }
      }
    }
  }

  /**
   * Returns an {@link java.io.InputStream} that wraps the given {@link java.nio.ByteBuffer}.
   *
   * <p>If the bytes in {@code byteBuffer} are modified while they're being read, the output is
   * undefined. Streams returned from the same instance are not threadsafe. To stream the same
   * underlying buffer on multiple threads, use {@link #rewind(ByteBuffer)} to reset the buffer's
   * position to zero, then call this method for use on a single thread.
   */
  public static InputStream asInputStream(ByteBuffer byteBuffer) {
    return new ByteBufferInputStream(byteBuffer);
  }
}
