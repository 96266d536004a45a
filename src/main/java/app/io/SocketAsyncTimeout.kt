/*
 * When the AsyncTimeout fires, the socket is closed, which makes any blocked read or write on it
 * fail; timeouts are reported as SocketTimeoutException carrying the original cause.
 */
package app.io

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketAsyncTimeout(private val socket: Socket) : AsyncTimeout() {
  override fun newTimeoutException(cause: IOException?): IOException {
    val ioe = SocketTimeoutException("timeout")
    if (cause != null) {
      ioe.initCause(cause)
    }
    return ioe
  }

  override fun timedOut() {
    val sock = socket

    try {
      sock.close()
    } catch (e: Exception) {
      Logs.logger().log(Level.WARNING, "Failed to close timed out socket $sock", e)
    } catch (e: AssertionError) {
      // Only an AssertionError that Util.isAndroidGetsocknameError recognises is logged; any other
      // one is rethrown.
      if (!Util.isAndroidGetsocknameError(e)) throw e
      Logs.logger().log(Level.WARNING, "Failed to close timed out socket $sock", e)
    }
  }
}
