/*
 * Pastes smiley text into a page element through JavaScript and tracks a caret offset that grows
 * by each pasted text's length, so consecutive pastes land one after another.
 */
package browser.ui

import android.webkit.WebView
import app.webview.StringCallback
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

class SmileInserter(
    webView: GalaxyWebView,
    id: String,
    pos: String
) : StringCallback {
    private val webView: WebView

    private var elementId: String

    private var position: Int

    override fun onValue(smileText: String) {
        // Backslashes are doubled before quotes are escaped, so a'b becomes a\'b and the added
        // backslash is not doubled again.
        val command = "javascript:__pasteSmileAtPos('" +
                elementId + "'," +
                position + "," +
                "'" + smileText.replace("\\", "\\\\").replace("'", "\\'") + "');"
        webView.loadUrl(command)
        position += smileText.length
    }

    init {
        this.webView = webView
        this.elementId = id
        // A non-numeric pos such as "abc" starts the offset at 0.
        this.position = try {
            pos.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }
}
