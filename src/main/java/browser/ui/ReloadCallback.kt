package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * The page's goBack callback: reloads the current page (BrowserNavigatorImpl).
 */
internal class ReloadCallback(private val browserUI: BrowserUI) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {}

    /**
     * Success retries the current page whatever string was emitted; a failure does nothing.
     */
    override fun onSuccess(t: String) {
        browserUI.retry()
    }

    override fun onError(e: Throwable) {}
}
