package webassets

/** The stored copies of web.css and web.js with their versions (AssetWebCache). */
interface WebAssetSource {
    fun extractDefaultCss(): WebAssetVersion
    fun extractDefaultJs(): WebAssetVersion
    fun getCachedCss(): WebAssetVersion
    /**
     * Nullable, so a missing stored hash must be handled by the caller.
     */
    fun readCssMd5(): String?
    fun getCachedJs(): WebAssetVersion
    fun readJsMd5(): String?
    fun saveCss(asset: WebAssetVersion, bytes: ByteArray)
    fun saveJs(asset: WebAssetVersion, bytes: ByteArray)
}
