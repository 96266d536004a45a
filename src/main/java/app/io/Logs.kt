package app.io

import java.util.logging.Logger

/** The logger that SocketAsyncTimeout reports close failures to (Okio's own is private). */
internal object Logs {
    /**
     * Uses Okio's logger name, so Okio's log settings apply here too.
     */
    fun logger(): Logger = Logger.getLogger("okio.Okio")
}
