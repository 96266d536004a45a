package browser.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import app.menu.MenuItem2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Binds ToolbarState to the toolbar, title panel and title indicator views.
// Every view update is dispatched onto the main thread.
class BrowserActionBar(
    internal val toolbar: Toolbar,
    internal val titlePanel: View,
    internal val titleActiveIndicator: View,
    private val density: Float,
    private val startOffset: Int,
    private val endOffset: Int,
    val backgroundColorOf: (String) -> Int,
    internal val finalizeLoadedPage: () -> Unit,
    private val titleColorOf: (String) -> Int,
    val onMenuChanged: (String, List<MenuItem2>) -> Unit,
    /** Opens the page's title link (X-ActionBar-Url) when the title is tapped. */
    val onLinkClicked: (String) -> Unit,
) : ToolbarPresenter {
    /**
     * All view updates launch here, so they queue in call order on the main thread.
     */
    private val scope = MainScope()

    /**
     * ToolbarState receives this bar, so it is built after the scope and views above are assigned.
     */
    internal val state: ToolbarState = ToolbarState(this)

    private suspend fun updateToolbarVisibility(visible: Boolean) {
        // Already on Main when launched from showToolbar; the switch keeps direct suspend callers
        // on Main too.
        withContext(Dispatchers.Main) {
            state.setTitleVisible(visible)
        }
    }

    fun applyToolbarColor(color: String) {
        scope.launch(Dispatchers.Main) {
            toolbar.setBackgroundColor(backgroundColorOf(color))
        }
    }

    fun resetToolbarAppearance() {
        // The state is reset before the launch, so the background read below sees the reset
        // colour.
        state.reset()
        scope.launch(Dispatchers.Main) {
            toolbar.setBackgroundColor(state.toolbarBackgroundColor)
        }
    }

    fun applyTitleActiveIndicator(active: Boolean) {
        scope.launch(Dispatchers.Main) {
            titleActiveIndicator.visibility = if (active) View.VISIBLE else View.GONE
        }
    }

    fun showToolbar(visible: Boolean) {
        scope.launch(Dispatchers.Main) {
            updateToolbarVisibility(visible)
        }
    }

    /**
     * Reads state directly without hopping threads, so it can see a value a pending launch has not
     * yet applied.
     */
    fun titleColor(): Int = state.titleColor

    fun applyTitleColor(color: String) {
        scope.launch(Dispatchers.Main) {
            titlePanel.setBackgroundColor(titleColorOf(color))
        }
    }

    // The title becomes the link: a tap opens it.
    fun showUrl(url: String) {
        scope.launch(Dispatchers.Main) {
            LinkCoroutine(this@BrowserActionBar, url).run()
        }
    }

    // The title becomes the page menu's trigger: a tap opens the menu.
    override fun showMenu(title: String, menu: List<MenuItem2>) {
        scope.launch(Dispatchers.Main) {
            toolbar.title = title
            MenuCoroutine(this@BrowserActionBar, menu, title).run()
        }
    }

    fun restoreTitlePanel() {
        scope.launch(Dispatchers.Main) {
            // Undoes the inert panel left by softClean, but the click listener it cleared is not
            // restored here.
            titlePanel.isClickable = true
            titleActiveIndicator.visibility = View.VISIBLE
        }
    }

    override fun reset() {
        resetToolbarAppearance()
        // The last page's title menu or link goes with it.
        scope.launch(Dispatchers.Main) {
            titlePanel.setOnClickListener(null)
            titlePanel.isClickable = false
            titleActiveIndicator.visibility = View.GONE
        }
    }
    override fun setTitleVisible(visible: Boolean) = showToolbar(visible)
    override fun setTitleActive(active: Boolean) = applyTitleActiveIndicator(active)
    override fun setColor(color: String) = applyToolbarColor(color)
    override fun setIndicatorColor(color: String) = applyTitleColor(color)
    override fun openUrl(url: String) = showUrl(url)

    // Resets the offsets and colour and makes the title panel inert, then reports the page as loaded.
    fun softClean() {
        // finalizeLoadedPage runs last, after the offsets, colour and panel changes in this block
        // are applied.
        scope.launch(Dispatchers.Main) {
            // The top offset takes endOffset and the bottom takes startOffset.
            state.setAnimatedOffsetTop(endOffset)
            state.setAnimatedOffsetBottom(startOffset)
            toolbar.setBackgroundColor(state.toolbarBackgroundColor)
            titlePanel.setOnClickListener(null)
            titlePanel.isClickable = false
            titleActiveIndicator.visibility = View.GONE
            finalizeLoadedPage()
        }
    }

}
