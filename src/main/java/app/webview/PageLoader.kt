package app.webview

/**
 * Loads page content for a URL, optionally posting form data.
 */
interface PageLoader {
    /**
     * Form data goes with the request, and the callback receives the result.
     */
    fun submitForm(url: String, postData: List<*>, headers: Map<String, String>, callback: (ResultBase) -> Unit)

    fun loadUrl(url: String, headers: Map<String, String>, callback: (ResultBase) -> Unit)
}
