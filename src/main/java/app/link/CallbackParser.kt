package app.link

/**
 * Turns a page callback string into the action it asks for.
 */
interface CallbackParser {
    /**
     * Always yields an action, since the result type is not nullable.
     */
    fun parseCallback(callback: String): Action
}
