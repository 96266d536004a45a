/*
 * Each call asks the held presenter again; no result is cached here.
 */
package browser.ui

// Function reference to BrowserPresenter.isNewRequestBlocked.
internal class RequestBlockedRef(
    private val receiver: BrowserPresenter,
) : () -> Boolean {
    override fun invoke(): Boolean = receiver.isNewRequestBlocked()
}
