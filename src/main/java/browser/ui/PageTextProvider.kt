package browser.ui

import app.host.BrowserHost
import app.webview.HtmlPage

/**
 * Host that only supplies page text. The other callbacks are no-ops.
 */
class PageTextProvider(
    private val defaultFormat: (HtmlPage) -> String,
    private val customFormatFn: (HtmlPage) -> String,
    private val resetFn: () -> Unit
) : BrowserHost {
    private var customFormat = false

    override fun onReady() {}
    /**
     * Chooses the formatter per call, so setAlternative takes effect on the next page.
     */
    override fun pageText(page: HtmlPage) = (if (customFormat) customFormatFn else defaultFormat)(page)
    override fun onUrlChanged(url: String) {}
    override fun onProgress(i: Int) {}
    override fun onNameChanged(name: String) {}
    override fun setAlternative(custom: Boolean) {
        customFormat = custom
    }
    override fun onCleared() {}
}
