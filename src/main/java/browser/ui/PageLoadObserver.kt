package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Listens for a single String result and notifies the [BrowserPresenter] on success;
 * the subscription and errors are ignored.
 */
internal class PageLoadObserver(
    private val owner: BrowserPresenter,
) : SingleObserver<String> {
    /**
     * Failures and errors are ignored on purpose, so only a successful load moves the session on.
     */
    override fun onSubscribe(d: Disposable) {
    }
    override fun onError(e: Throwable) {
    }

    override fun onSuccess(result: String) {
        // The result string is not used; success only triggers the tab session.
        owner.tabSession.invoke()
    }
}
