package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

internal class SendPostCallback(
	private val url: String,
	private val browserUi: BrowserPresenter,
	private val useGet: Boolean,
	/** The bridge method that takes the page's form: sendPost, or postExtBrowser for the external browser. */
	private val method: String = "sendPost"
) : SingleObserver<String> {
	/**
	 * Subscription and errors are ignored, so a failed load sends nothing to the page.
	 */
	override fun onSubscribe(d: Disposable) {
	}

	override fun onError(e: Throwable) {
	}

	override fun onSuccess(t: String) {
		browserUi.webView.loadUrl(
			"javascript:galaBrowser.$method('${
				url.replace("\\", "\\\\").replace(
					"'",
					"\\'"
				)
			}', getStringifiedJsonPostParams(), '${if (useGet) "1" else "0"}');"
		)
	}
}
