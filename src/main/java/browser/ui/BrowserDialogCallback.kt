/*
 * Function object that dismisses its dialog fragment each time it is invoked.
 */
package browser.ui

internal class BrowserDialogCallback(
    private val fragment: BrowserDialogFragment
) : () -> Unit {
    override fun invoke() {
        fragment.dismiss()
    }
}
