/*
 * Function object exposing the browser UI's back handling as a Boolean-returning call.
 */
package browser.ui

internal class BackFunction(
    private val browserUI: BrowserUI
) : () -> Boolean {
    override fun invoke() = browserUI.back()
}
