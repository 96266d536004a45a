package browser.ui

import app.webview.PageLoader

/**
 * Decorates a PageLoader, calling onRequestDone after each request is started.
 */
class NotifyingKtmlRepository(
    private val ktmlRepository: PageLoader,
    private val onRequestDone: () -> Any?
) : PageLoader {
    override fun submitForm(
        url: String,
        formData: List<Pair<String, String>>,
        headers: Map<String, String>,
        listener: (Any?) -> Unit
    ) {
        ktmlRepository.submitForm(url, formData, headers, listener)
        // Runs right after the request is handed off, not when the listener receives the response.
        onRequestDone.invoke()
    }

    override fun loadUrl(
        url: String,
        headers: Map<String, String>,
        listener: (Any?) -> Unit
    ) {
        ktmlRepository.loadUrl(url, headers, listener)
        onRequestDone.invoke()
    }
}
