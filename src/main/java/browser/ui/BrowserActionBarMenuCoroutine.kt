/*
 * Turns the action bar title into a menu trigger: it stores the items and title in the bar's
 * state, shows the active indicator and makes taps reach a ListClickListener over the same items.
 */
package browser.ui

import android.view.View

class BrowserActionBarMenuCoroutine(
    private val actionBar: BrowserActionBar,
    private val menuItems: List<*>,
    private val title: String
) {
    fun run() {
        actionBar.state.menuItems = menuItems
        actionBar.state.menuTitle = title
        actionBar.titlePanel.isClickable = true
        actionBar.titleActiveIndicator.visibility = View.VISIBLE
        actionBar.titlePanel.setOnClickListener(
            ListClickListener(actionBar, menuItems, title)
        )
    }
}
