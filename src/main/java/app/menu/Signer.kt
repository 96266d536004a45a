/*
 * Produces a signature string for a timestamp and may throw IOException.
 */
package app.menu

import java.io.IOException

interface Signer {

    @Throws(IOException::class)
    fun getSign(timestamp: String): String
}
