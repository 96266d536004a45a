/*
 * BrowserHost in which only keyFor and onBusy act: onBusy(true) switches keyFor from the default
 * formatter to the custom one, and onBusy(false) switches it back. Every other callback does
 * nothing.
 */
package browser.ui

import app.pageview.BrowserHost
import app.webview.HtmlPage

class PageTextProvider(
    private val defaultFormat: (HtmlPage) -> String,
    private val customFormatFn: (HtmlPage) -> String,
    private val resetFn: () -> Unit
) : BrowserHost {
    private var customFormat = false

    override fun onLoadEnd() {}
    /**
     * Chooses the formatter per call, so onBusy takes effect on the next page.
     */
    override fun keyFor(page: HtmlPage) = (if (customFormat) customFormatFn else defaultFormat)(page)
    override fun onUrl(url: String) {}
    override fun onProgress(i: Int) {}
    override fun onTitle(name: String) {}
    override fun onBusy(custom: Boolean) {
        customFormat = custom
    }
    override fun onLoadStart() {}
}
