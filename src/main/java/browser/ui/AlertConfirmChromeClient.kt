package browser.ui

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Answers every JavaScript alert itself, so no alert dialog appears.
 */
class AlertConfirmChromeClient internal constructor() : WebChromeClient() {
    // Alerts are confirmed at once without showing a dialog.
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The result may be null; confirming unblocks the page script waiting on the alert.
        result?.confirm()
        // Returning true tells WebView the alert was handled, so it shows no dialog of its own.
        return true
    }
}
