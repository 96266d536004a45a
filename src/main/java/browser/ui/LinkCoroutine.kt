package browser.ui

/**
 * Makes the action bar title clickable, with its indicator, and opens the link on click.
 */
internal class LinkCoroutine(
    private val actionBar: BrowserActionBar,
    private val link: String
) {
    suspend fun run() {
        actionBar.titlePanel.isClickable = true
        actionBar.titleActiveIndicator.visibility = android.view.View.VISIBLE
        actionBar.titlePanel.setOnClickListener(ClickInvoker(actionBar, link))
    }
}
