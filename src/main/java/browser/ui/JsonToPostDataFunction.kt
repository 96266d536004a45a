package browser.ui

import util.JsonUtils

/**
 * Adapts JsonUtils.jsonToPostData to a function value.
 */
internal object JsonToPostDataFunction : (String) -> List<*> {
    override fun invoke(value: String): List<*> = JsonUtils.jsonToPostData(value)
}
