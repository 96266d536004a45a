package browser.ui

import app.scheme.Scheme
import app.scripts.SeparatedHtml
import app.scripts.separateScripts

internal object SeparateScriptsRefAlt : Function2<String, Scheme, SeparatedHtml> {
	/**
	 * Does exactly the same as SeparateScriptsRef, and ConfirmationDialogFragment uses this one.
	 */
	override fun invoke(p1: String, p2: Scheme) = separateScripts(p1, p2)
}
