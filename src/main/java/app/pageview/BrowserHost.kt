/*
 * Host callbacks for page load events, title, progress, URL and busy state, plus a page's message
 * key.
 */
package app.pageview

import app.webview.HtmlPage

interface BrowserHost {
    fun onLoadStart()
    fun onLoadEnd()
    fun keyFor(page: HtmlPage): String
    fun onTitle(title: String)
    fun onProgress(progress: Int)
    fun onUrl(url: String)
    fun onBusy(busy: Boolean)
}
