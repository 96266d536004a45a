/*
 * A function that, given a list of strings, opens a post through the fragment's browser actions
 * using the fixed name and separate flag.
 */
package browser.ui

internal class ScriptListHandler(
    private val presenter: BrowserBottomSheetFragment,
    private val name: String,
    private val separate: Boolean
) : Function1<List<String>, Unit> {
    override fun invoke(p1: List<String>) {
        presenter.getBrowserActions().openPost(name, p1, separate)
    }
}
