/*
 * Function object converting a JSON string to a nullable Note via JsonUtils.parseBadge.
 */
package browser.ui

import app.menu.Note
import app.webview3.JsonUtils

internal object JsonToNoteFunction : (String) -> Note? {
    override fun invoke(value: String): Note? = JsonUtils.parseBadge(value)
}
