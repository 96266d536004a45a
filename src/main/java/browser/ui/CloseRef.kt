/*
 * Zero-argument callback that closes the given presenter when invoked.
 */
package browser.ui

class CloseRef(private val presenter: BrowserPresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.close()
    }
}
