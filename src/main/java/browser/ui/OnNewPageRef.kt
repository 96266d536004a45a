/*
 * Forwards each OptionPage it receives to the presenter's onNewPage.
 */
package browser.ui

import app.webview.OptionPage

class OnNewPageRef(private val presenter: BrowserPresenter) : Function1<OptionPage, Unit> {
    override fun invoke(it: OptionPage) {
        presenter.onNewPage(it)
    }
}
