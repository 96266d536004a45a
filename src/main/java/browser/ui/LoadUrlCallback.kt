package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * The page's openLink callback: opens the link in the browser, kept in the history when asked
 * (BrowserNavigatorImpl).
 */
internal class LoadUrlCallback(
    private val href: String,
    private val browserUI: BrowserUI,
    private val history: Boolean
) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {}

    /**
     * The emitted string is not used; href and history were fixed at construction. A failure opens
     * nothing.
     */
    override fun onSuccess(t: String) {
        browserUI.navigateWithHistory(href, history)
    }

    override fun onError(e: Throwable) {}
}
