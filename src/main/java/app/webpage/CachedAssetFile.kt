/*
 * Base for assets copied from the APK into app-private file storage. Subclasses name the asset,
 * the target file and the preference key holding the expected checksum. copyAssetToStorage streams
 * the bytes across. getStoredChecksum reads that key from the default shared preferences.
 */
package app.webpage

import android.content.Context
import android.preference.PreferenceManager
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class CachedAssetFile(protected val context: Context) {
    abstract val checksumKey: String
    abstract val assetName: String
    abstract val cachedName: String

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun copyAssetToStorage() {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        var closeResult: Throwable? = null
        try {
            inputStream = context.assets.open(assetName)
            // Mode 0 is MODE_PRIVATE, so an existing cached file is truncated and rewritten, not
            // appended to.
            outputStream = context.openFileOutput(cachedName, 0)
            val buffer = ByteArray(1024)

            var length = inputStream.read(buffer)
            while (length > -1) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }

        } catch (e: IOException) {
            // An IOException is only kept here and printed after both streams are closed; errors
            // while closing are dropped, so callers never see a failure.
            closeResult = e
        } finally {

            try {
                inputStream?.close()
            } catch (ignore: IOException) {
            }

            try {
                outputStream?.close()
            } catch (ignore: IOException) {
            }

            closeResult?.printStackTrace()
        }
    }

    /**
     * Returns null when the key has never been written.
     */
    fun getStoredChecksum() = preferences.getString(checksumKey, null)
}
