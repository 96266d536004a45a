package browser.ui

import io.reactivex.disposables.Disposable as LoadFailure
import io.reactivex.SingleObserver as LoadListener
import java.util.Locale

internal class SendRegisterObserver(private val browserUI: BrowserUI, private val href: String, private val params: String) : LoadListener<String> {

  override fun onSubscribe(d: LoadFailure) {}

  override fun onSuccess(html: String) {
    // Both strings are escaped before being placed inside the javascript: URL, so their content
    // cannot end the quoted literal.
    browserUI.webView.loadUrl("javascript:galaBrowser.sendRegister(${jsString(href)}, getStringifiedJsonPostParams(), ${jsString(params)})")
  }

  override fun onError(e: Throwable) {}
}

/** A single-quoted script string literal of value, each character but ASCII letters and digits as a unicode escape. */
internal fun jsString(value: String): String {
  val sb = StringBuilder("'")
  for (c in value) {
    if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9')) sb.append(c)
    else sb.append(String.format(Locale.ROOT, "\\u%04x", c.code))
  }
  return sb.append('\'').toString()
}
