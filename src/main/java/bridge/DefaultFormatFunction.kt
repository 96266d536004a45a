package bridge

import app.webview.HtmlPage
import app.webview.PageRenderer

/**
 * The browser start screen's page text: the page put into the renderer's template. kind is the
 * index of the merged lambda; the screen only builds kind 1.
 */
class DefaultFormatFunction(private val renderer: PageRenderer, private val kind: Int) : (HtmlPage) -> String {
    /**
     * The result depends only on the renderer and the page; kind does not change it.
     */
    override fun invoke(page: HtmlPage): String = renderer.render(page)
}
