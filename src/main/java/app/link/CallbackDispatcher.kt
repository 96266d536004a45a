package app.link

/** Takes what a page asks for: a callback string (a tapped URL, a "js:" command) or an action. */
interface CallbackDispatcher {
    fun dispatchCallback(callback: String)
    /**
     * Takes an already built action; no callback string is parsed on this path.
     */
    fun dispatch(action: Action)
}
