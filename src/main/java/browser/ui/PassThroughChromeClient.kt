/*
 * Web chrome client whose console and alert overrides only delegate to WebChromeClient, keeping
 * the platform's default handling of console messages and JavaScript alerts.
 */
package browser.ui

import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class PassThroughChromeClient internal constructor() : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?) = super.onConsoleMessage(consoleMessage)
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?) = super.onJsAlert(view, url, message, result)
}
