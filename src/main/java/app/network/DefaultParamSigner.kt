package app.network

import java.security.MessageDigest
import java.util.TreeMap

/**
 * MD5 hex of the sorted parameters written as "k1=v1&k2=v2". The server's own algorithm is not
 * known; the stand-in web server checks this one.
 */
object DefaultParamSigner : ParamSigner {
    override fun sign(params: TreeMap<String, String>): String {
        // The TreeMap supplies key order, and nothing is escaped. {b=2, a=1} gives "a=1&b=2".
        val text = params.entries.joinToString("&") { it.key + "=" + it.value }
        // Lowercase hex with two digits per byte, 32 characters in all.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
