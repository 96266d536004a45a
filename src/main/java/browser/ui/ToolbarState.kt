package browser.ui

import android.view.View
import androidx.core.content.ContextCompat
import me.zennovex.galachat.R

/**
 * What the browser toolbar shows for the current page: visibility, colours and the title panel's
 * offsets. reset goes back to the app's own toolbar colours.
 */
internal class ToolbarState(private val bar: BrowserActionBar) {
    private val context = bar.toolbar.context
    var toolbarBackgroundColor: Int = ContextCompat.getColor(context, R.color.ab_bg_light)
    var titleColor: Int = ContextCompat.getColor(context, R.color.toolbar_title)
    /**
     * Changed only through setTitleVisible, which also shows or hides the toolbar view.
     */
    var visible: Boolean = true
        private set
    /** The page's menu (X-ActionBar-Menu-*), kept to show it again. */
    var menuItems: List<*> = emptyList<Any>()
    var menuTitle: String = ""

    /**
     * Colours only: visibility, menu and title panel offsets stay as they are.
     */
    fun reset() {
        toolbarBackgroundColor = ContextCompat.getColor(context, R.color.ab_bg_light)
        titleColor = ContextCompat.getColor(context, R.color.toolbar_title)
    }

    fun setTitleVisible(visible: Boolean) {
        this.visible = visible
        // GONE rather than INVISIBLE, so a hidden toolbar takes no layout space.
        bar.toolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setAnimatedOffsetTop(offset: Int) {
        // Replaces only the top padding; the other three sides are kept.
        bar.titlePanel.setPadding(bar.titlePanel.paddingLeft, offset, bar.titlePanel.paddingRight, bar.titlePanel.paddingBottom)
    }

    fun setAnimatedOffsetBottom(offset: Int) {
        bar.titlePanel.setPadding(bar.titlePanel.paddingLeft, bar.titlePanel.paddingTop, bar.titlePanel.paddingRight, offset)
    }
}
