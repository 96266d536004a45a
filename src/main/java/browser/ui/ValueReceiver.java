/*
 * Receives the string that the WebView returns from a script and turns it into a list for the
 * callback. The string passes through BrowserPresenter.quoteString and then through
 * JsonUtils.parsePostData. When either step gives null, the callback gets an empty list instead,
 * so it is invoked once for every value received.
 */
package browser.ui;

import android.webkit.ValueCallback;
import app.webview3.JsonUtils;
import kotlin.collections.EmptyList;
import functions.OneArgFunction;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ValueReceiver implements ValueCallback {
  public final BrowserPresenter webView;
  public final OneArgFunction callback;

  public ValueReceiver(BrowserPresenter webView, OneArgFunction callback) {
    this.webView = webView;
    this.callback = callback;
  }

  @Override
  public final void onReceiveValue(Object value) {
    String valueString = (String) value;
    Intrinsics.checkNotNullParameter(this.webView, "this$0");
    OneArgFunction next = this.callback;
    Intrinsics.checkNotNullParameter(next, "$onPostData");
    String safe = BrowserPresenter.quoteString(valueString);
    Object payload = EmptyList.INSTANCE;
    if (safe != null) {
      ArrayList parsed = JsonUtils.INSTANCE.parsePostData(safe);
      payload = parsed != null ? parsed : payload;
    }
    next.invoke(payload);
  }
}
