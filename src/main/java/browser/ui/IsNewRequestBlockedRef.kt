/*
 * Wraps presenter.isNewRequestBlocked as a Boolean function, evaluated again on every call.
 */
package browser.ui

internal class IsNewRequestBlockedRef(private val presenter: BrowserPresenter) :
	Function0<Boolean> {
	override fun invoke() = presenter.isNewRequestBlocked()
}
