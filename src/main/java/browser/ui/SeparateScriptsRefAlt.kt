package browser.ui

import app.webview.HtmlResult as SeparatedHtml
import model.HistoryStore as Scheme
import sanitizer.HtmlSanitizer

/**
 * Same body as SeparateScriptsRef; ConfirmationDialogFragment passes this object to
 * DefaultKtmlConverter.
 */
internal object SeparateScriptsRefAlt : Function2<String, Scheme, SeparatedHtml> {
	override fun invoke(p1: String, p2: Scheme) = HtmlSanitizer.sanitizeHtml(p1, p2)
}
