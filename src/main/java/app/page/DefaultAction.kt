package app.page

/**
 * No-op action used until start supplies a real one.
 */
object DefaultAction : () -> Unit {
    override fun invoke() {
        // Nothing to do
    }
}
