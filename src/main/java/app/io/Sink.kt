/*
 * Destination that accepts counted byte writes from a BufferedSource and can be flushed, closed
 * and timed out.
 */
package app.io

import okio.BufferedSource
import okio.Timeout
import java.io.Closeable
import java.io.Flushable

interface Sink :  Closeable,  Flushable {
    fun write(source: BufferedSource, byteCount: Long)

  override fun flush()

    fun timeout(): Timeout

  override fun close()
}
