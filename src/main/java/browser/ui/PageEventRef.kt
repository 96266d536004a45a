package browser.ui

import app.webview.OptionPage
import app.webview.Page
import app.webview.PageRenderer

// Function reference: kind 0 calls BrowserPresenter.onNewPage, any other kind
// calls PageRenderer.render.
internal class PageEventRef(
    private val kind: Int,
    private val receiver: Any,
) : (Any) -> Any {
    override fun invoke(p1: Any): Any = when (kind) {
        // Any kind other than 0 is cast as a PageRenderer; a mismatched receiver throws
        // ClassCastException.
        0 -> (receiver as BrowserPresenter).onNewPage(p1 as OptionPage)
        else -> (receiver as PageRenderer).render(p1 as Page)
    }
}
