package browser.ui

import app.observer.LoadListener
import app.subscription.LoadFailure

internal class SendPostCallback(
	private val url: String,
	private val browserUi: BrowserPresenter,
	private val useGet: Boolean
) : LoadListener<String> {
	/**
	 * Subscription and errors are ignored, so a failed load sends nothing to the page.
	 */
	override fun onSubscribe(d: LoadFailure) {
	}

	override fun onError(e: Throwable) {
	}

	override fun onSuccess(t: String) {
		browserUi.getWebView().loadUrl(
			"javascript:galaBrowser.sendPost('${
				url.replace(
					"'",
					"&apos;"
				)
			}', getStringifiedJsonPostParams(), '${if (useGet) "1" else "0"}');"
		)
	}
}
