/*
 * StatusCallback that switches between a loader view and a WebView, ignoring tip and title calls.
 * showLoader hides the page and shows the loader. hideLoader hides the loader at once and posts a
 * 300 ms fade-in of the page, so the fade runs after the current call returns.
 */
package app.tips

import android.view.View
import app.browser.StatusCallback
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

/**
 * Загрузчик представления WebView с анимацией появления.
 * @param webView Представление WebView, которое будет анимировано.
 */
class WebViewLoader(webView: GalaxyWebView, private val loaderView: View) : StatusCallback {
    private val webView: View = webView

    override fun showTip(text: String) {
        // do nothing
    }

    override fun hideTitle() {

    }

    override fun showLoader() {
        webView.visibility = View.INVISIBLE
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        webView.post { fadeIn(this) }
        loaderView.visibility = View.INVISIBLE
    }

    /**
     * Плавное появление WebView.
     */
    private companion object {
        fun fadeIn(loader: WebViewLoader) {
            val layerView = loader.webView
            layerView.alpha = 0f
            layerView.visibility = View.VISIBLE
            layerView.animate().alpha(1f)
                .setDuration(300L)
                .setListener(null)
        }
    }
}
