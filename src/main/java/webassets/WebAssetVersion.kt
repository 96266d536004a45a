package webassets

/** A version of web.js or web.css and the MD5 of its bytes. */
data class WebAssetVersion(val version: Int, val md5: String)
