/*
 * Keeps a copy of the browser stylesheet asset in app-private file storage under web.css and
 * returns that file's absolute path. The checksum key is read from a string resource at
 * construction. Copying and the stored-checksum lookup come from CachedAssetFile.
 */
package app.webpage

import android.content.Context
import me.zennovex.galachat.R

class BrowserCssAsset(context: Context) : CachedAssetFile(context) {
    override val checksumKey: String = context.resources.getString(R.string.key_css_checksum)
    override val assetName: String get() = browserFileName
    override val cachedName: String get() = webFileName

    private val browserFileName = "browser_new.css"
    private val webFileName = "web.css"

    // Copies the asset again when the cached file is missing or does not match the stored checksum.
    fun getCachedPath(): String {
        context.getFileStreamPath(cachedName).also { file ->
            with(file.absolutePath) {
                // The path is taken before any copy happens, so the same path is returned even if
                // copyAssetToStorage hits an error.
                if (!file.exists())
                    copyAssetToStorage()
                else {
                    val fileChecksum = Md5.matches(file, getStoredChecksum())
                    if (!fileChecksum)
                        copyAssetToStorage()
                }
                return this
            }
        }
    }
}
