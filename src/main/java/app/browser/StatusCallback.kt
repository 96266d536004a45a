package app.browser

/**
 * The loader view as the tips classes name its calls; the page loader signals it through
 * app.pageview.StatusCallback: show = hide the loader, hide = show it, reset = hide the title,
 * message = show a tip.
 */
interface StatusCallback : app.pageview.StatusCallback {
    fun showTip(text: String)
    fun hideTitle()
    fun showLoader()
    fun hideLoader()

    /**
     * Swapping these two would leave the loader showing once the page has shown.
     */
    override fun onShow() = hideLoader()
    override fun onHide() = showLoader()
    override fun onReset() = hideTitle()
    /**
     * The tip text is passed through unchanged.
     */
    override fun onMessage(message: String) = showTip(message)
}
