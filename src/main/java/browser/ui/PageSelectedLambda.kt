/*
 * Marks the presenter as restoring before it passes the selected page to onNewPage, wrapped with a
 * false flag.
 */
package browser.ui

import app.webview.HtmlPage
import app.webview.PageOutput

class PageSelectedLambda(private val presenter: BrowserPresenter) : Function1<HtmlPage, Unit> {
    override fun invoke(it: HtmlPage) {
        presenter.restoring = true
        presenter.onNewPage(PageOutput(it, false))
    }
}
