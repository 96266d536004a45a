package me.zennovex.galaxy.net

import java.io.IOException

/** A page load that was cancelled; the browser shows no error for it. */
class CancelException(message: String? = null) : IOException(message)
