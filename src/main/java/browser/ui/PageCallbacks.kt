/*
 * BrowserHost for a bottom-sheet fragment that reacts only to loading progress and page rendering;
 * its other callbacks are empty. Rendering is delegated to the fragment's template.
 */
package browser.ui

import app.browser.BrowserHost
import app.webview.HtmlPage

/**
 * Callback страницы для [BrowserBottomSheetFragment].
 */
class PageCallbacks internal constructor(private val fragment: BrowserBottomSheetFragment) : BrowserHost {
    override fun onStart() {
    }

    override fun onProgressChanged(progress: Int) {
        // страница выше фрагмента: разворачиваем его
        if (fragment.height < progress && (fragment.height > 0 || 252 < progress + 10)) {
            fragment.activity?.runOnUiThread(BehaviorExpandRunnable(fragment))
        } else if (fragment.pullUrl == null) {
            fragment.webView.post(NoOpRunnable())
        }
    }

    override fun renderPage(page: HtmlPage) = fragment.template.render(page)

    override fun onFinish() {
    }

    override fun onLoadingChanged(loading: Boolean) {
    }

    override fun onNameChanged(name: String) {
    }

    override fun onUrlChanged(url: String) {
    }
}
