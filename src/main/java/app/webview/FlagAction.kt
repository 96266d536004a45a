package app.webview

/** X-Reg-Page: the page belongs to registration. */
class FlagAction(val flag: Boolean) : SealedAction() {
    /**
     * The same value as flag, under the name callers read.
     */
    val isFlag: Boolean get() = flag
}
