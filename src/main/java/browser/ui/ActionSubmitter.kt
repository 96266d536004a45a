/*
 * Submits the list under its fixed action name, then has the owner recheck its web view layout.
 */
package browser.ui

internal class ActionSubmitter(
    private val owner: BrowserBottomSheetFragment,
    private val actionName: String
) : Function1<MutableList<Any>, Unit> {
    override fun invoke(list: MutableList<Any>) {
        owner.getBrowserActions().submit(actionName, list)
        owner.checkWebViewLayout()
    }
}
