/*
 * Returns the action bar to its plain state: visibility and background are reapplied from its
 * state, and the title panel loses its click listener and indicator. The stored title is then
 * reported and clickAction runs.
 */
package browser.ui

import android.view.View

class BrowserActionBarCleanCoroutine(private val actionBar: BrowserActionBar) {
    suspend fun run() {

        val isVisible = actionBar.state.isVisible()
        actionBar.applyVisibility(isVisible)
        actionBar.toolbar.setBackgroundColor(actionBar.state.getBackgroundColor())
        actionBar.titlePanel.setOnClickListener(null)
        actionBar.titlePanel.isClickable = false
        actionBar.titleActiveIndicator.visibility = View.GONE
        actionBar.titleCallback.invoke(actionBar.state.getTitle())
        actionBar.clickAction.invoke()
    }
}
