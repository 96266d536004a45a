/*
 * Parses post-data JSON into a list and substitutes an empty list when parsing yields null.
 */
package browser.ui

import app.webview3.JsonUtils

internal object JsonToPostDataFunction : (String) -> List<*> {
    override fun invoke(value: String): List<*> = JsonUtils.parsePostData(value) ?: emptyList<Any>()
}
