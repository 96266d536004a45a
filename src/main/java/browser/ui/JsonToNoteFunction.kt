package browser.ui

import me.zennovex.galaxy.base.Note
import util.JsonUtils

/**
 * Adapts JsonUtils.jsonToNote to a function value.
 */
internal object JsonToNoteFunction : (String) -> Note {
    override fun invoke(value: String): Note = JsonUtils.jsonToNote(value)
}
