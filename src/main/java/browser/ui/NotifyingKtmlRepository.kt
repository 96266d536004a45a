/*
 * Decorates a PageLoader so that each form submission or URL load also fires onRequestDone.
 */
package browser.ui

import app.webview.PageLoader
import app.webview.ResultBase

class NotifyingKtmlRepository(
    private val ktmlRepository: PageLoader,
    private val onRequestDone: () -> Any?
) : PageLoader {
    override fun submitForm(
        url: String,
        formData: List<*>,
        headers: Map<String, String>,
        listener: (ResultBase) -> Unit
    ) {
        ktmlRepository.submitForm(url, formData, headers, listener)
        // Fires as soon as submitForm returns, independent of when listener receives its result.
        onRequestDone.invoke()
    }

    override fun loadUrl(
        url: String,
        headers: Map<String, String>,
        listener: (ResultBase) -> Unit
    ) {
        ktmlRepository.loadUrl(url, headers, listener)
        // Same timing as in submitForm: it follows the hand-off, not the response.
        onRequestDone.invoke()
    }
}
