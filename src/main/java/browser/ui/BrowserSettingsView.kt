package browser.ui

import app.pageview.BrowserHost
import app.webview.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

// Implements BrowserHost: every callback is re-dispatched onto the main
// dispatcher via a coroutine scope.
internal class BrowserSettingsView(
    webView: GalaxyWebView,
    internal val onUrlChanged: (String?) -> Unit,
    internal val onMenuSection: (String?) -> Unit,
    private val makePage: (Page) -> String,
    private val makeAlternatePage: (Page) -> String,
    private val onRequestError: () -> Unit,
    private val onContentHeightChanged: (Int) -> Unit,
) : BrowserHost {
    internal var currentUrl: String? = null
    /**
     * Plain field set synchronously, so keyFor sees a change at once, unlike the launched
     * callbacks.
     */
    private var alternate: Boolean = false
    private val scope = MainScope()

    /**
     * Runs on the caller's thread and picks the alternate or normal page builder from the current
     * flag.
     */
    override fun keyFor(page: Page): String {
        return if (alternate) makeAlternatePage(page) else makePage(page)
    }

    override fun onLoadEnd() {
        scope.launch(Dispatchers.Main) {
            onRequestError()
        }
    }

    override fun onUrl(name: String) {
        scope.launch(Dispatchers.Main) {
            // currentUrl is written on Main, so it should be read on Main to see the latest
            // section.
            currentUrl = name
            onMenuSection(name)
        }
    }

    override fun onTitle(url: String) {
        scope.launch(Dispatchers.Main) {
            onUrlChanged(url)
        }
    }

    override fun onProgress(height: Int) {
        scope.launch(Dispatchers.Main) {
            onContentHeightChanged(height)
        }
    }

    override fun onLoadStart() {
        scope.launch(Dispatchers.Main) {
            // Runs after any earlier queued onUrl launch, so that section name is cleared
            // too.
            currentUrl = null
        }
    }

    override fun onBusy(alternate: Boolean) {
        // Not dispatched, unlike the other callbacks, so it takes effect before already-queued
        // launches run.
        this.alternate = alternate
    }
}
