/*
 * Reapplies the action bar's saved state in order: fixed mask, visibility, the menu when items
 * exist, and finally the click action.
 */
package browser.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RestoreCoroutine(
    private val actionBar: BrowserActionBar
) {
    suspend fun run() {
        val fixed = actionBar.state.fixed
        withContext(Dispatchers.Main) { applyFixedMask(actionBar, fixed) }
        actionBar.applyVisibility(actionBar.state.visible)
        // With an empty item list the menu is not rebuilt and stays as it is.
        if (actionBar.state.menuItems.isNotEmpty()) {
            val items = actionBar.state.menuItems
            val title = actionBar.state.menuTitle
            // The menu is built on the main dispatcher, just like the fixed mask above.
            withContext(Dispatchers.Main) { browserActionBarMenuCoroutine(actionBar, items, title) }
        }
        actionBar.clickAction.invoke()
    }
}
