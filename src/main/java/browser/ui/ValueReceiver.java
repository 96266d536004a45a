package browser.ui;

import android.webkit.ValueCallback;
import app.webview3.JsonUtils;
import collections.EmptyList;
import functions.OneArgFunction;
import runtime.Intrinsics;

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
    Intrinsics.requireNotNullArg("this$0", this.webView);
    OneArgFunction next = this.callback;
    Intrinsics.requireNotNullArg("$onPostData", next);
    String safe = BrowserPresenter.quoteString(valueString);
    // Falls back to an empty list when quoting yields null or parsing yields null, so the callback
    // always gets a list.
    Object payload = EmptyList.INSTANCE;
    if (safe != null) {
      ArrayList parsed = JsonUtils.parsePostData(safe);
      payload = parsed != null ? parsed : payload;
    }
    next.invoke(payload);
  }
}
