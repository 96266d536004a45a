/*
 * Submits a form: the encoder filters the post data, then the PageLoader sends it with the fixed
 * headers. On a SuccessResult, the document is converted to an HtmlPage and the result's messages
 * are attached with withFeatures. Any other result becomes an ErrorOutput, using the
 * FailureResult's exception or a generic "unknown" IOException.
 */
package app.webview

import java.io.IOException

class FormSubmitter(
    private val loader: PageLoader,
    private val ktmlConverter: KtmlConverter,
    headers: LinkedHashMap<String, String>,
    private val encoder: PostDataFilter,
    outputBoundary: (ViewEvent) -> Unit,
    private val resultHandler: (Int, String, String) -> Unit
) : PostOpenerBase(outputBoundary) {
    /**
     * Only the type narrows to read-only; the caller's map is not copied, so later changes to it
     * still reach each request.
     */
    private val headers: Map<String, String> = headers

    override fun open(url: String, postData: List<Any?>, replace: Boolean) {
        val list1 = encoder.filter(postData)
        loader.submitForm(url, list1, headers) { optionKtml: ResultBase ->
            if (optionKtml is SuccessResult) {
                // The replace flag becomes PageOutput's second argument.
                dispatchResult(PageOutput(ktmlConverter.convert(optionKtml.page).withFeatures(optionKtml.messages), replace))
            } else {
                pageOutputBoundary(ErrorOutput(if (optionKtml is FailureResult) optionKtml.message else IOException("unknown")))
            }
        }
    }

    // A page carrying a result action goes to the result handler instead of the page output.
    private fun dispatchResult(output: PageOutput) {
        // Only the first ResultAction counts; its code, title and text go to resultHandler, and
        // any later ones are ignored.
        val action = output.page.features.firstOrNull { it is ResultAction }
        if (action != null) {
            action as ResultAction
            resultHandler(action.code, action.title, action.text)
        } else {
            pageOutputBoundary(output)
        }
    }
}
