package app.browser;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The older browser's web view client: the web view loads no link itself; each tapped URL goes
 * to the browser fragment's handler as message 22101987, which runs it as a page command.
 */
public final class BrowserWebViewClient extends WebViewClient {
    private final Handler handler;

    public BrowserWebViewClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL travels as the message's obj and is run later on the handler's thread.
        handler.sendMessage(handler.obtainMessage(22101987, url));
        // Returning true keeps the web view from loading the link itself.
        return true;
    }
}
