package browser.ui

import app.scheme.Scheme
import app.scripts.SeparatedHtml
import app.scripts.separateScripts

internal object SeparateScriptsRef : Function2<String, Scheme, SeparatedHtml> {
	/**
	 * Passes the HTML and scheme directly to separateScripts.
	 */
	override fun invoke(p1: String, p2: Scheme) = separateScripts(p1, p2)
}
