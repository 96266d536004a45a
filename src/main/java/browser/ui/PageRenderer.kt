package browser.ui

/** The page's title area: text, colours and icon set from the page's headers. */
interface PageRenderer {
    /**
     * TitleView hands each call to a separate update object.
     */
    fun clear()
    fun showText(text: String)
    fun setAccentColor(color: String)
    fun loadUrl(url: String)
    fun setText(text: String)
    fun setLinkColor(color: String)
}
