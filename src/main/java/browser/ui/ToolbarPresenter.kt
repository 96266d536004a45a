package browser.ui

/** The browser toolbar as the page controller drives it from the page's headers. */
interface ToolbarPresenter {
    fun reset()
    fun setTitleVisible(visible: Boolean)
    fun setTitleActive(active: Boolean)
    fun setColor(color: String)
    fun setIndicatorColor(color: String)
    fun openUrl(url: String)
    /**
     * title heads the menu of the given MenuItem2 entries.
     */
    fun showMenu(title: String, items: List<app.menu.MenuItem2>)
}
