/*
 * Turns the presenter's onLoad into a plain () -> Unit callback.
 */
package browser.ui

internal class OnLoadAction(
    private val presenter: BrowserPresenter,
) : () -> Unit {
    override fun invoke(): Unit = presenter.onLoad()
}
