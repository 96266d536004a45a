package browser.ui

import app.webview3.JsonUtils
import app.menu.BottomSheet

// Parses the bottom-sheet JSON string via `JsonUtils.jsonToBottomSheet`.
internal object BottomSheetParser : (String) -> BottomSheet? {
    /**
     * Returns whatever JsonUtils gives, null included, with no extra handling.
     */
    override fun invoke(json: String): BottomSheet? = JsonUtils.parseBottomSheet(json)
}
