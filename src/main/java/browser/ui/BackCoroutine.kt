/*
 * Suspending wrapper that invokes the browser UI's tab session callback on each run.
 */
package browser.ui

internal class BackCoroutine(
    private val browserUI: BrowserUI
) {
    suspend fun run() {
        browserUI.tabSession.invoke()
    }
}
