/*
 * Wraps raw text in a KtmlDocument and converts it. The result is emitted as a PageOutput flagged
 * true, to the given boundary or to the constructor's default.
 */
package app.webview

import app.ktml.KtmlDocument

class TextPageRenderer(
    private val ktmlConverter: KtmlConverter,
    private val pageOutput: (ViewEvent) -> Unit
) {

    fun renderText(text: String, pageOutputBoundary: (ViewEvent) -> Unit = pageOutput) {
        val ktml = KtmlDocument(text)
        val page = ktmlConverter.convert(ktml)
        pageOutputBoundary(PageOutput(page, true))
    }
}
