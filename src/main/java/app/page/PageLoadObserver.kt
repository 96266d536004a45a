/*
 * Passes a page loaded by PageCache.loadLastPage to its callback on the main thread, and only
 * prints errors such as a missing cache file.
 */
package app.page

import app.webview.HtmlPage

internal class PageLoadObserver(
    private val callback: (HtmlPage) -> Unit
) : subscriptions.AsyncCallback<HtmlPage>() {

    override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun onSuccess(pageModel: HtmlPage) {
        callback(pageModel)
    }
}
