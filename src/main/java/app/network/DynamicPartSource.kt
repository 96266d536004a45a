package app.network

/** Device values read at each request: screen size in dp, density, orientation and so on. */
interface DynamicPartSource {
    /**
     * Width and height are not among the headers CombinedParts sends.
     */
    fun deviceWidth(): Int
    fun deviceHeight(): Int
    fun screenDpi(): Float
    /** "portrait" or "landscape". */
    fun orientation(): String
    fun userAgent(): String
    fun actionBarHeight(): Int
    fun keyboardHeight(): Int
}
