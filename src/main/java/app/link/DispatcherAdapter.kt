package app.link

/** Parses page callback strings and hands the actions to the dispatcher. */
class DispatcherAdapter(
    private val dispatcher: RequestDispatcher,
    private val parser: CallbackParser
) : CallbackDispatcher {
    override fun dispatchCallback(callback: String) {
        // Parse first, then hand the resulting action to the dispatcher unchanged.
        dispatcher.dispatch(parser.parseCallback(callback))
    }

    override fun dispatch(action: Action) {
        dispatcher.dispatch(action)
    }
}
