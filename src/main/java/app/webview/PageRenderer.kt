package app.webview

/**
 * Renders a page as a string.
 */
interface PageRenderer {
    /**
     * Turns a page into its string form.
     */
    fun render(html: HtmlPage): String
}
