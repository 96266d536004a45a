/*
 * Loads a URL through the PageLoader with the fixed headers. On a SuccessResult, the document is
 * converted to an HtmlPage and the result's messages are attached as features. Any other result
 * becomes an ErrorOutput, using the FailureResult's exception or a generic "unknown" IOException.
 */
package app.webview

import java.io.IOException

class UrlNavigator(
    private val pageLoader: PageLoader,
    private val ktmlConverter: KtmlConverter,
    headers: LinkedHashMap<String, String>,
    pageOutputBoundary: (ViewEvent) -> Unit,
    private val pageEvents: (Int, String, String) -> Unit
) : NavigationBase(pageOutputBoundary) {
    /**
     * The caller's map is not copied, so later changes to it affect later loads.
     */
    private val headers: Map<String, String> = headers

    override fun navigateTo(url: String, pushState: Boolean) {
        pageLoader.loadUrl(url, headers) { optionKtml: ResultBase ->
            if (optionKtml is SuccessResult) {
                // pushState becomes PageOutput's second argument.
                dispatchResult(PageOutput(ktmlConverter.convert(optionKtml.page).withFeatures(optionKtml.messages), pushState))
            } else {
                pageOutputBoundary(ErrorOutput(if (optionKtml is FailureResult) optionKtml.message else IOException("unknown")))
            }
        }
    }

    // A page carrying a result action goes to the page event handler instead of the page output.
    private fun dispatchResult(output: PageOutput) {
        // Only the first ResultAction counts; its code, title and text go to pageEvents, and any
        // later ones are ignored.
        val action = output.page.features.firstOrNull { it is ResultAction }
        if (action != null) {
            action as ResultAction
            pageEvents(action.code, action.title, action.text)
        } else {
            pageOutputBoundary(output)
        }
    }
}
