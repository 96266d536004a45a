/*
 * Hands each PageInformation it receives to the presenter's commitPendingPage.
 */
package browser.ui

import app.page.PageInformation

class OnPageInfoRef(private val presenter: BrowserPresenter) : Function1<PageInformation, Unit> {
    override fun invoke(it: PageInformation) {
        presenter.commitPendingPage(it)
    }
}
