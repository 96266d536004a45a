/*
 * Function object forwarding its two string arguments to the browser UI's needSmiles.
 */
package browser.ui

internal class NeedSmilesFunction(
    private val browserUI: BrowserUI
) : (String, String) -> Unit {
    override fun invoke(arg1: String, arg2: String) = browserUI.needSmiles(arg1, arg2)
}
