/*
 * When the Single succeeds, has the presenter's web view run getPageInformation('new_page'); the
 * emitted string and any error are ignored.
 */
package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

internal class PageInfoObserver(
    private val owner: BrowserPresenter,
) : SingleObserver<String> {
    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

    override fun onSuccess(t: String) {
        owner.webView.loadUrl("javascript:getPageInformation('new_page');")
    }

    override fun onError(e: Throwable) {}
}
