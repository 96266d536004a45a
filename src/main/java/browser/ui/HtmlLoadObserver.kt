/*
 * Ignores the emitted value and loads the stored HTML into the presenter's web view. The timestamp
 * query gives each load a distinct base URL under the app assets, and errors are dropped.
 */
package browser.ui

class HtmlLoadObserver(
    private val presenter: BrowserPresenter,
    private val html: String
) : io.reactivex.SingleObserver<String> {
    override fun onSuccess(t: String) {
        presenter.webView.loadDataWithBaseURL(
            "file:///android_asset/?${System.currentTimeMillis()}",
            html, "text/html", "utf-8", null
        )
    }

    override fun onError(e: Throwable) {}
    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
}
