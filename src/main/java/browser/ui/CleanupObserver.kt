/*
 * On success it releases the presenter's certificate lister, signals its debug hook if one is set,
 * and closes the presenter when no page is current; errors are ignored.
 */
package browser.ui

class CleanupObserver(private val presenter: BrowserPresenter) : io.reactivex.SingleObserver<String> {
    override fun onSuccess(t: String) {
        presenter.certificateLister.release()
        presenter.debug?.onLoadStart()
        if (presenter.currentPage == null) presenter.close()
    }

    override fun onError(e: Throwable) {}
    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
}
