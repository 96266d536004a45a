/*
 * Clears the settings view's current URL, then notifies the menu-section and URL listeners with
 * null.
 */
package browser.ui

internal class CleanCoroutine(
    private val view: BrowserSettingsView
) {
    suspend fun run() {
        view.currentUrl = null
        view.onMenuSection.invoke(null)
        view.onUrlChanged.invoke(null)
    }
}
