package browser.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface

/** The page's galaxyClipboard object: copy text to and read it from the system clipboard. */
class ClipboardJsInterface(context: Context) {
    private val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Called from page JavaScript on a WebView thread, not the main thread.
     */
    @JavascriptInterface
    fun setText(text: String) {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * An empty clipboard or a clip without text gives "", never null.
     */
    @JavascriptInterface
    fun getText(): String = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString() ?: ""
}
