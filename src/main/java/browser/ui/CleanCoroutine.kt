package browser.ui

/**
 * Clears the current URL and signals null to both menu and URL listeners.
 */
internal class CleanCoroutine(
    private val view: BrowserSettingsView
) {
    suspend fun run() {
        view.currentUrl = null
        view.onMenuClick.invoke(null)
        view.onUrlChange.invoke(null)
    }
}
