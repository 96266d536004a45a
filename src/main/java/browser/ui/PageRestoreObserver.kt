/*
 * Finishes showing a page once BrowserPresenter.onPageParsed posts it to the main thread. It
 * settles the loading indicator, clears restoring, replays the saved scroll and input values into
 * the page script, and reports parse completion with the elapsed seconds. Finally it makes the web
 * view visible unless the page is hidden.
 */
package browser.ui

import android.view.View
import app.webview.Page
import app.webview.PageFlag

class PageRestoreObserver internal constructor(
    private val presenter: BrowserPresenter
) : io.reactivex.SingleObserver<String> {
    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onSuccess(t: String) {
        val presenter: BrowserPresenter = this.presenter
        // When restored is set, the flag is only consumed. Otherwise a HIDDEN page gets a
        // scheduled auto-stop, and any other page stops loading at once.
        if (!presenter.restored) {
            val currentPage: Page? = presenter.currentPage
            if (currentPage?.flags?.contains(PageFlag.HIDDEN) ?: false) {
                presenter.pageSink?.scheduleAutoStop()
            } else {
                presenter.pageSink?.stopLoading()
            }
        } else {
            presenter.restored = false
        }
        presenter.restoring = false
        val currentPage2: Page? = presenter.currentPage
        if (currentPage2 != null) {
            // These values come from commitPendingPage through a history page; a scroll of zero is
            // not sent.
            if (currentPage2.scrollY > 0) {
                presenter.webView.loadUrl("javascript:setWindowScroll('" + currentPage2.scrollY + "');")
            }
            for (key: String in currentPage2.inputValues.keys) {
                val value: String? = currentPage2.inputValues.get(key)
                presenter.webView.loadUrl("javascript:setInputValue(" + jsString(key) + "," + jsString(value.toString()) + ");")
            }
            // Elapsed time is in whole seconds, so loadStartedAt 4,300 ms ago sends 4.
            presenter.webView.loadUrl("javascript:emitParseCompleted('" + currentPage2.navigationType + "'," + (System.currentTimeMillis() - currentPage2.loadStartedAt) / 1000 + ");")
            // Forcing the fold re-sends emitBrowserFolded to the newly parsed page, which the
            // already-folded guard would otherwise skip, and restamps foldedAt.
            if (presenter.folded) {
                presenter.fold(true)
            }
        }
        val hidden: Boolean = presenter.currentPage?.flags?.contains(PageFlag.HIDDEN) ?: false
        // Visibility is changed only for a page that is not HIDDEN on a view that is not already
        // visible.
        if (!(hidden || presenter.webView.visibility == View.VISIBLE)) {
            presenter.webView.visibility = View.VISIBLE
        }
    }
}
