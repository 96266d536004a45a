/*
 * StatusCallback that swaps a WebView with an animated loader and shows tip text while a page
 * loads. Every call launches a coroutine on MainScope with Dispatchers.Main, so callbacks from any
 * thread change views on the main thread. showLoader hides the page and starts the loader
 * animation, and showTip fills and reveals the tip views. hideLoader reverses both and shows the
 * TipsView, while hideTitle hides the page and the TipsView.
 */
package app.tips

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import app.browser.StatusCallback
import app.browser.TipsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.zennovex.galachat.R
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

/**
 * Загрузчик страницы с анимацией и подсказками, показываемыми во время загрузки.
 */
class TipsBrowserLoader(
    webView: GalaxyWebView,
    loaderView : View,
    tipsView : TipsView,
    tipsTitleView : TextView,
    tipsTextView : TextView,
) : StatusCallback {

    private val webView: View = webView
    private val loaderView: View = loaderView
    private val tipsView: TipsView = tipsView
    private val tipsTitleView: TextView = tipsTitleView
    private val tipsTextView: TextView = tipsTextView

    /**
     * Loaded once with the WebView's context and reused by every showLoader call.
     */
    private val loadAnimation
            = AnimationUtils.loadAnimation(webView.context, R.anim.browser_loader)

    // изменения представлений выполняются в главном потоке
    private val scope = MainScope()

    override fun showTip(text: String) {
        scope.launch(Dispatchers.Main) {
            tipsTextView.visibility = View.VISIBLE
            tipsTextView.text = text
            tipsTitleView.visibility = View.VISIBLE
        }
    }

    override fun hideLoader() {
        scope.launch(Dispatchers.Main) {
            webView.visibility = View.VISIBLE
            // The animation is cleared before the loader is hidden, so it does not keep running on
            // an invisible view.
            loaderView.clearAnimation()
            loaderView.visibility = View.INVISIBLE
            tipsTitleView.visibility = View.INVISIBLE
            tipsTextView.visibility = View.INVISIBLE
            tipsView.show()
        }
    }

    override fun showLoader() {
        scope.launch(Dispatchers.Main) {
            webView.visibility = View.INVISIBLE
            loaderView.visibility = View.VISIBLE
            loaderView.setAnimation(loadAnimation)
        }
    }

    override fun hideTitle() {
        scope.launch(Dispatchers.Main) {
            webView.visibility = View.INVISIBLE
            tipsView.hide()
        }
    }
}
