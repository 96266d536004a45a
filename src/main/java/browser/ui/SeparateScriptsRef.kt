package browser.ui

import app.webview.HtmlResult as SeparatedHtml
import model.HistoryStore as Scheme
import sanitizer.HtmlSanitizer

/**
 * Exposes HtmlSanitizer.sanitizeHtml as a function from markup and a HistoryStore to an
 * HtmlResult.
 */
internal object SeparateScriptsRef : Function2<String, Scheme, SeparatedHtml> {
	override fun invoke(p1: String, p2: Scheme) = HtmlSanitizer.sanitizeHtml(p1, p2)
}
