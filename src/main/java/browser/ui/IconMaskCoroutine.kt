package browser.ui

/**
 * Parses a hex color string and stores it as the action bar icon mask.
 */
internal class IconMaskCoroutine(
    private val colorHex: String,
    private val actionBar: BrowserActionBar
) {
    suspend fun run() {
        // Every '#' is removed, so "#FF0000" and "FF0000" parse alike.
        val hex = colorHex.replace("#", "")
        // Colors given without alpha get full opacity.
        val color = hex.toLong(16).let {
            // Example: "FF0000" parses to 0xFF0000, gets alpha 0xFF and becomes 0xFFFF0000;
            // "80FF0000" is above 0xFFFFFF and keeps its own alpha. An 8-digit value with alpha 00
            // is no greater than 0xFFFFFF and so is made opaque.
            if (it > 0xFFFFFF) it.toInt() else it.toInt() or 0xFF000000.toInt()
        }
        actionBar.state.titleColor = color
        // Invoked after the mask is stored so the loaded page is finalized with the new color.
        actionBar.finalizeLoadedPage.invoke()
    }
}
