/*
 * Shows or hides the action bar's toolbar according to the visible flag.
 */
package browser.ui

class BrowserActionBarExtendedCoroutine(
    private val actionBar: BrowserActionBar,
    private val visible: Boolean
) {
    suspend fun run() {
        actionBar.showToolbar(visible)
    }
}
