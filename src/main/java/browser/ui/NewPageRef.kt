/*
 * A one-argument function that forwards each OptionPage it receives to presenter.onNewPage.
 */
package browser.ui

import app.webview.OptionPage

internal class NewPageRef(private val presenter: BrowserPresenter) : Function1<OptionPage, Unit> {
	override fun invoke(p1: OptionPage) {
		presenter.onNewPage(p1)
	}
}
