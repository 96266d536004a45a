/*
 * Ignores its argument and closes the presenter's external handler, which must be an
 * ExternalHandler or the cast throws.
 */
package browser.ui

import app.files.ExternalHandler

class CloseSubscriptionLambda(private val presenter: BrowserPresenter) :
    Function1<s7.b_2, Unit> {
    override fun invoke(it: s7.b_2) {
        val handler = presenter.externalHandler as ExternalHandler
        handler.close()
    }
}
