package app.webpage

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest

/** MD5 of the web assets, as lower-case hex. */
object Md5 {
    @JvmStatic
    fun hex(input: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
        // Each byte becomes two zero-padded hex digits, so the 16-byte MD5 digest gives 32
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** True when no checksum is expected, else when the file's MD5 equals it. */
    @JvmStatic
    fun matches(file: File, md5: String?): Boolean {
        if (md5.isNullOrEmpty()) return true
        // A missing or unreadable file counts as a mismatch instead of throwing.
        return try {
            FileInputStream(file).use { hex(it) }.equals(md5, ignoreCase = true)
        } catch (e: java.io.IOException) {
            false
        }
    }
}
