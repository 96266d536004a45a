/*
 * Keeps tuples of strings on disk, one file per key, under a directory that open must first check.
 * Every public method is synchronized on the instance, so calls on one cache run one at a time.
 * put writes to a temporary file that then replaces the entry, and get and keys read names and
 * contents back in the same layout.
 */
package app.diskcache

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * A directory of entries, each holding valueCount strings under one key. A key is kept as the hex
 * of its UTF-8 bytes, so any page key makes a valid file name.
 */
class DiskCache private constructor(private val directory: File, private val valueCount: Int) {

    @Synchronized
    fun get(key: String): Array<String>? {
        val file = fileOf(key)
        if (!file.isFile) return null
        // Reads valueCount length-prefixed strings; an entry with fewer values, or a truncated
        // file, ends in an EOFException and reads as null.
        return try {
            DataInputStream(FileInputStream(file).buffered()).use { input ->
                Array(valueCount) { String(ByteArray(input.readInt()).also { input.readFully(it) }, Charsets.UTF_8) }
            }
        } catch (e: IOException) {
            null
        }
    }

    @Synchronized
    fun put(key: String, vararg values: String) {
        val file = fileOf(key)
        val tmp = File(directory, file.name + ".tmp")
        try {
            DataOutputStream(FileOutputStream(tmp).buffered()).use { output ->
                for (value in values) {
                    val bytes = value.toByteArray(Charsets.UTF_8)
                    output.writeInt(bytes.size)
                    output.write(bytes)
                }
            }
            // Writing to "<name>.tmp" first keeps get from seeing a half-written entry; if the
            // rename fails the temp file is removed and any earlier content stays.
            if (!tmp.renameTo(file)) tmp.delete()
        } catch (e: IOException) {
            tmp.delete()
        }
    }

    @Synchronized
    fun remove(key: String) {
        fileOf(key).delete()
    }

    @Synchronized
    fun keys(): Set<String> {
        val names = directory.list() ?: return emptySet()
        // Temp files are skipped; every other name is turned back from hex pairs into bytes.
        return names.filter { !it.endsWith(".tmp") }
            .map { name -> String(ByteArray(name.length / 2) { name.substring(it * 2, it * 2 + 2).toInt(16).toByte() }, Charsets.UTF_8) }
            .toSet()
    }

    private fun fileOf(key: String): File =
        File(directory, key.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) })

    companion object {
        /** Throws IOException when the directory can't be made or written. */
        @JvmStatic
        @Throws(IOException::class)
        fun open(directory: File, valueCount: Int): DiskCache {
            // Fails when the directory is missing and can't be made, or isn't writable (&& binds
            // before ||).
            if (!directory.isDirectory && !directory.mkdirs() || !directory.canWrite()) {
                throw IOException("Can't open disk cache " + directory)
            }
            return DiskCache(directory, valueCount)
        }
    }
}
