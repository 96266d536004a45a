package app.browser

/** The tips title shown while a page loads. */
interface TipsView {
    /**
     * Shows the tips title; hide takes it away again.
     */
    fun show()
    fun hide()
}
