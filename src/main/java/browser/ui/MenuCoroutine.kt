/*
 * Builds the action bar menu from the given items and title by running
 * BrowserActionBarMenuCoroutine on the main dispatcher. The caller stays suspended until the menu
 * is built.
 */
package browser.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MenuCoroutine(
    private val actionBar: BrowserActionBar,
    private val items: List<*>,
    private val menuTitle: String
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            BrowserActionBarMenuCoroutine(
                actionBar = actionBar,
                menuItems = items,
                title = menuTitle
            ).run()
        }
    }
}
