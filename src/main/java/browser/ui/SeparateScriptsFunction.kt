/*
 * Function object handing HTML and a scheme to HtmlSanitizer.sanitizeHtml. BrowserDialogFragment
 * passes it to DefaultKtmlConverter.
 */
package browser.ui

import app.webview.HtmlResult as SeparatedHtml
import model.HistoryStore as Scheme
import sanitizer.HtmlSanitizer

internal object SeparateScriptsFunction : (String, Scheme) -> SeparatedHtml {
    override fun invoke(arg1: String, arg2: Scheme): SeparatedHtml = HtmlSanitizer.sanitizeHtml(arg1, arg2)
}
