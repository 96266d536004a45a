package bridge

import app.webview.HtmlPage
import app.webview.PageRenderer

/**
 * The browser start screen's alternate page text (PageTextProvider's custom format): the page put
 * into the renderer's template. kind is the index of the merged lambda; the screen only builds kind 1.
 */
class CustomFormatFunction(private val kind: Int, private val renderer: PageRenderer) : (HtmlPage) -> String {
    /**
     * Renders exactly as DefaultFormatFunction does; the result depends only on page and renderer.
     */
    override fun invoke(page: HtmlPage): String = renderer.render(page)
}
