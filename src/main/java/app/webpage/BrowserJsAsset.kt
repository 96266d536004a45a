/*
 * Keeps a copy of the browser script asset in app-private file storage under web.js and returns
 * its absolute path. The preference key for the expected checksum comes from a string resource.
 * Copying and reading the stored checksum are inherited from CachedAssetFile.
 */
package app.webpage

import android.content.Context
import me.zennovex.galachat.R

class BrowserJsAsset(context: Context) : CachedAssetFile(context) {
    override val checksumKey: String = context.resources.getString(R.string.key_js_checksum)
    override val assetName: String get() = browserJsFileName
    override val cachedName: String get() = webJsFileName

    private val browserJsFileName = "browser_ios.js"
    private val webJsFileName = "web.js"

    // Copies the asset again when the cached file is missing or does not match the stored checksum.
    fun getCachedPath(): String {
        context.getFileStreamPath(cachedName).also { file ->
            file.absolutePath.also { path ->
                if (!file.exists())
                    copyAssetToStorage()
                else {
                    // getStoredChecksum returns null when no value was saved under the key; that
                    // null is passed to Md5.matches unchanged.
                    val fileChecksum = Md5.matches(file, getStoredChecksum())
                    if (!fileChecksum)
                        copyAssetToStorage()
                }
                return path
            }
        }
    }
}
