/*
 * StatusCallback that only toggles a WebView and ignores tip and title calls. showLoader hides the
 * page, and hideLoader posts a 300 ms fade-in from transparent to opaque onto the view's message
 * queue.
 */
package app.tips

import android.view.View
import android.webkit.WebView
import app.browser.StatusCallback
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

/**
 *  Загрузчик представления WebView с анимацией появления.
 */
class SimpleWebViewLoader(webView: GalaxyWebView) : StatusCallback {
    private val webView: WebView = webView

    override fun showTip(text: String) {
        // do nothing
    }

    override fun hideTitle() {

    }

    override fun showLoader() {
        webView.visibility = View.INVISIBLE
    }

    override fun hideLoader() {
        webView.post { fadeIn(this) }
    }

    /**
     * Плавное появление WebView.
     */
    private companion object {
        fun fadeIn(loader: SimpleWebViewLoader) {
            val layerView = loader.webView
            // Alpha is reset to 0 before the view becomes VISIBLE, so it never flashes fully
            // opaque before the animation starts.
            layerView.alpha = 0f
            layerView.visibility = View.VISIBLE
            layerView.animate().alpha(1f)
                .setDuration(300L)
                .setListener(null)
        }
    }
}
