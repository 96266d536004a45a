/*
 * Keeps a stylesheet and a script as app-private files, web.css and web.js, and records each one's
 * version number and checksum string in a private preferences store. The getCached methods return
 * the recorded pair when it is complete. Otherwise they copy the bundled asset back into the file
 * and return a version and checksum taken from string resources. The save methods overwrite a file
 * with the given bytes and record the new pair, or clear the pair if writing fails.
 */
package app.webcache

import android.content.Context
import android.content.SharedPreferences
import app.webpage.Md5
import me.zennovex.galachat.R
import webassets.WebAssetSource
import webassets.WebAssetVersion
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class AssetWebCache(
    private val context: Context,
) : WebAssetSource {
    /**
     * The keys css_version/css_md5 go with web.css, and js_version/js_md5 go with web.js.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("galachat_web_files_cache", Context.MODE_PRIVATE)

    // Drops the stored version info and copies the bundled stylesheet back into app storage.
    override fun extractDefaultCss(): WebAssetVersion {
        // commit is synchronous, so the old pair is already gone before the copy starts.
        prefs.edit()
            .remove("css_version")
            .remove("css_md5")
            .commit()
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            input = context.assets.open("browser_new.css")
            output = context.openFileOutput("web.css", Context.MODE_PRIVATE)
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                output.write(buffer, 0, read)
            }
        } catch (e: IOException) {
            // Copy errors are only logged, and the resource version below is still returned.
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
            }
            try {
                output?.close()
            } catch (e: IOException) {
            }
        }
        // This pair is not written to the preferences, so the keys stay empty. Every later
        // getCachedCss call repeats the extraction until saveCss records a pair.
        return WebAssetVersion(
            context.resources.getString(R.string.default_css_version).toInt(),
            context.resources.getString(R.string.default_css_checksum),
        )
    }

    // Drops the stored version info and copies the bundled script back into app storage.
    override fun extractDefaultJs(): WebAssetVersion {
        prefs.edit()
            .remove("js_version")
            .remove("js_md5")
            .commit()
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            input = context.assets.open("browser_ios.js")
            output = context.openFileOutput("web.js", Context.MODE_PRIVATE)
            val buffer = ByteArray(1024)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                output.write(buffer, 0, read)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
            }
            try {
                output?.close()
            } catch (e: IOException) {
            }
        }
        return WebAssetVersion(
            context.resources.getString(R.string.default_js_version).toInt(),
            context.resources.getString(R.string.default_js_checksum),
        )
    }

    override fun getCachedCss(): WebAssetVersion {
        // Version 0 counts as absent. A stored 0, or version 3 with no md5, both lead to
        // re-extraction.
        val version = prefs.getInt("css_version", 0)
        val md5 = prefs.getString("css_md5", null)
        return if (version != 0 && md5 != null) WebAssetVersion(version, md5) else extractDefaultCss()
    }

    override fun readCssMd5(): String? = readFileMd5("web.css")

    /**
     * Same completeness rule as getCachedCss, applied to the js keys and web.js.
     */
    override fun getCachedJs(): WebAssetVersion {
        val version = prefs.getInt("js_version", 0)
        val md5 = prefs.getString("js_md5", null)
        return if (version != 0 && md5 != null) WebAssetVersion(version, md5) else extractDefaultJs()
    }

    override fun readJsMd5(): String? = readFileMd5("web.js")

    override fun saveCss(asset: WebAssetVersion, bytes: ByteArray) {
        // Edits are applied only by the commit in finally, so both keys are set together or
        // removed together.
        val editor = prefs.edit()
        try {
            val outputStream = context.openFileOutput("web.css", Context.MODE_PRIVATE)
            outputStream.write(bytes)
            outputStream.flush()
            outputStream.close()
            // The pair is recorded only after the file has been written and closed without an
            // IOException.
            editor.putInt("css_version", asset.version)
            editor.putString("css_md5", asset.md5)
        } catch (e: IOException) {
            // Clearing the pair makes the next getCachedCss restore the bundled stylesheet.
            editor.remove("css_version")
            editor.remove("css_md5")
        } finally {
            editor.commit()
        }
    }

    /**
     * Mirrors saveCss for web.js and the js keys.
     */
    override fun saveJs(asset: WebAssetVersion, bytes: ByteArray) {
        val editor = prefs.edit()
        try {
            val outputStream = context.openFileOutput("web.js", Context.MODE_PRIVATE)
            outputStream.write(bytes)
            outputStream.flush()
            outputStream.close()
            editor.putInt("js_version", asset.version)
            editor.putString("js_md5", asset.md5)
        } catch (e: IOException) {
            editor.remove("js_version")
            editor.remove("js_md5")
        } finally {
            editor.commit()
        }
    }

    /**
     * Returns null when the file is missing, because FileNotFoundException is an IOException, or
     * when reading it fails.
     */
    private fun readFileMd5(fileName: String): String? {
        return try {
            val inputStream = context.openFileInput(fileName)
            // Md5.hex is called with the open stream; if it throws anything other than IOException
            // the stream stays open.
            val md5 = Md5.hex(inputStream)
            inputStream.close()
            md5
        } catch (e: IOException) {
            null
        }
    }
}
