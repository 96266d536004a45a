/*
 * Resets a title view to its empty state: clears title and subtitle, restores the toolbar title
 * colour, drops the icon image, and hides subtitle and icon.
 */
package browser.ui

import android.view.View
import me.zennovex.galachat.R

internal class TitleCleanCoroutine(
    private val view: BrowserTitleView,
) {
    internal fun clean() {
        view.titleView.text = ""
        view.titleView.setTextColor(view.context.resources.getColor(R.color.toolbar_title))
        view.subtitleView.text = null
        view.subtitleView.visibility = View.GONE
        view.iconView.setImageResource(0)
        view.iconView.visibility = View.GONE
    }
}
