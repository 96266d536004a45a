package app.browser

import app.webview.HtmlPage

/**
 * A browser host under the names the bottom sheet's callbacks use; the page controller reaches it
 * as app.pageview.BrowserHost.
 */
interface BrowserHost : app.pageview.BrowserHost {
    fun onStart()
    fun onProgressChanged(progress: Int)
    fun renderPage(page: HtmlPage): String
    fun onFinish()
    fun onLoadingChanged(loading: Boolean)
    fun onNameChanged(name: String)
    fun onUrlChanged(url: String)

    /**
     * Each bridge maps a page controller call onto this interface's names, so implementers only
     * write the methods above.
     */
    override fun onLoadStart() = onStart()
    override fun onLoadEnd() = onFinish()
    /**
     * The string renderPage returns is the key the controller keeps the page under.
     */
    override fun keyFor(page: HtmlPage): String = renderPage(page)
    override fun onTitle(title: String) = onNameChanged(title)
    override fun onProgress(progress: Int) = onProgressChanged(progress)
    override fun onUrl(url: String) = onUrlChanged(url)
    override fun onBusy(busy: Boolean) = onLoadingChanged(busy)
}
