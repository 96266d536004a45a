/*
 * Parses a hex color string, with an optional trailing alpha pair, into an ARGB int, paints the
 * action bar toolbar with it and records it in the bar's state.
 */
package browser.ui

class ActionBarBackgroundCoroutine(
    private val colorText: String,
    private val actionBar: BrowserActionBar
) {
    fun run() {
        val color = colorText.replace("#", "")
        val colorLimited: String
        val alpha: String
        // Eight digits are read as RRGGBBAA, so "#FF880080" gives the color FF8800 with alpha 0x80
        // = 128, while six digits get the opaque alpha FF.
        if (color.length == 8) {
            colorLimited = color.substring(0, color.length - 2)
            alpha = color.substring(color.length - 2)
        } else {
            colorLimited = color
            alpha = "FF"
        }
        val a = Integer.parseInt(alpha, 16)
        val r = Integer.parseInt(colorLimited.substring(0, 2), 16)
        val g = Integer.parseInt(colorLimited.substring(2, 4), 16)
        val b = Integer.parseInt(colorLimited.substring(4), 16)

        // Pack the channels into an ARGB color int
        val colorInt = a and 0xff shl 24 or
                (r and 0xff shl 16) or
                (g and 0xff shl 8) or
                (b and 0xff)
        actionBar.toolbar.setBackgroundColor(colorInt)
        actionBar.state.toolbarBackgroundColor = colorInt
    }
}
