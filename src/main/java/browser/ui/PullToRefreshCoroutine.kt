/*
 * Passes the stored tag to the settings view's URL listener on each run.
 */
package browser.ui

internal class PullToRefreshCoroutine(
    private val view: BrowserSettingsView,
    private val tag: String
) {
    suspend fun run() {
        view.onUrlChanged.invoke(tag)
    }
}
