package app.webview2

import android.webkit.WebView
import android.webkit.WebViewClient
import app.link.CallbackDispatcher

class UrlInterceptClient(private val urlHandler: CallbackDispatcher) : WebViewClient() {
    /**
     * Resource loads are ignored here; only navigations reach the handler.
     */
    override fun onLoadResource(view: WebView?, url: String) {}

    // The WebView never loads a URL itself: tel: and mailto: links are dropped,
    // every other URL is passed to the handler.
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The prefix check is case-sensitive, so "TEL:" or "Mailto:" links still reach the
        // handler.
        if (!url.startsWith("tel:", false) && !url.startsWith("mailto:", false))
            urlHandler.dispatchCallback(url)
        return true
    }
}
