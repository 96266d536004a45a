/*
 * Drives one page view. Loading a page clears the renderer, signals load start to the host, resets
 * the toolbar, routes the page's action list to its targets, then shows a message chosen by key.
 * Each action type goes to one of the optional renderer, toolbar presenter or host; a null target
 * makes that action a no-op, and unlisted types are skipped. After stopDispatch, dispatch ignores
 * every later action list, but loadPage still clears, resets and shows the message.
 */
package app.pageview

import app.webview.AccentColorAction
import app.webview.BackgroundColorAction
import app.webview.FlagAction
import app.webview.HtmlPage
import app.webview.LinkColorAction
import app.webview.LoadUrlAction
import app.webview.NamedAction
import app.webview.OpenLinkAction
import app.webview.PageStatus
import app.webview.SealedAction
import app.webview.SetTextAction
import app.webview.ShowTextAction
import app.webview.TextColorAction
import app.webview.TitledListAction
import app.webview.ToggleAction
import app.webview.UrlAction
import app.webview.VisibilityAction
import browser.ui.PageRenderer
import browser.ui.ToolbarPresenter
import java.io.IOException

class PageController(
    private val pageView: PageEvents,
    private val renderer: PageRenderer?,
    private val listener: BrowserHost?,
    private val featureSink: ToolbarPresenter?,
    private val keyProvider: (HtmlPage) -> String
) {
    /**
     * Set once by stopDispatch and never cleared, so dispatch stays disabled for the rest of this
     * controller's life.
     */
    private var stopped = false

    fun loadPage(page: HtmlPage) {
        renderer?.clear()
        listener?.onLoadStart()

        featureSink?.reset()
        dispatch(page.features)

        // The host's keyFor wins whenever a host exists; keyProvider is used only when the
        // listener is null.
        val messageKey = listener?.keyFor(page) ?: keyProvider(page)
        pageView.showMessage(messageKey)
    }

    fun dispatch(features: List<SealedAction>) {
        if (stopped) return
        for (action in features) {
            // Actions are handled one at a time in list order; a null target for a given branch
            // drops just that action and the loop continues.
            when (action) {
                is UrlAction -> listener?.onTitle(action.url)
                is ToggleAction -> featureSink?.setTitleVisible(action.enabled)
                is VisibilityAction -> featureSink?.setTitleActive(action.visible)
                is BackgroundColorAction -> featureSink?.setColor(action.color)
                is TextColorAction -> featureSink?.setIndicatorColor(action.color)
                is OpenLinkAction -> featureSink?.openUrl(action.url)
                is TitledListAction -> featureSink?.showMenu(action.title, action.items)
                is ShowTextAction -> renderer?.showText(action.text)
                is AccentColorAction -> renderer?.setAccentColor(action.color)
                is LoadUrlAction -> renderer?.loadUrl(action.url)
                is SetTextAction -> renderer?.setText(action.text)
                is LinkColorAction -> renderer?.setLinkColor(action.color)
                is NamedAction -> listener?.onUrl(action.name)
                is FlagAction -> listener?.onBusy(action.flag)
                else -> {}
            }
        }
    }

    fun release() { featureSink?.reset() }
    fun showError(message: IOException) { pageView.showError(message) }
    /**
     * Reports the status code to the host as progress before hiding the loading indicator.
     */
    fun showPageInfo(pageInfo: PageStatus) {
        listener?.onProgress(pageInfo.code)
        pageView.hideLoading()
    }
    fun stopDispatch() { stopped = true }
}
