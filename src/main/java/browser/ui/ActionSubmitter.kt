package browser.ui

internal class ActionSubmitter(
    private val owner: BrowserHost,
    private val actionName: String
) : Function1<MutableList<Any>, Unit> {
    override fun invoke(list: MutableList<Any>) {
        owner.browserActions.submit(actionName, list)
        owner.refreshFrame()
    }
}
