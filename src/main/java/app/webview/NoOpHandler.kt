package app.webview

/**
 * Handles events without taking any action.
 */
object NoOpHandler : (ViewEvent) -> Unit {
    /**
     * Discards every event; used as the default output boundary.
     */
    override fun invoke(arg: ViewEvent) = Unit
}
