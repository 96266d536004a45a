package app.io

/** Okio's check for the AssertionError that some Android versions throw from Socket.close. */
internal object Util {
    /**
     * Both a cause and this message are required; other AssertionErrors don't match.
     */
    fun isAndroidGetsocknameError(e: AssertionError): Boolean =
        e.cause != null && e.message?.contains("getsockname failed") == true
}
