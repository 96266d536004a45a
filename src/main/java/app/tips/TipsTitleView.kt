/*
 * TipsView over a title row. show reveals only the title and then runs onShow. hide makes the
 * title INVISIBLE, removes the icon and subtitle from layout with GONE, and then runs onHide.
 */
package app.tips

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.browser.TipsView

class TipsTitleView(
    private val title: TextView,
    private val titleIcon: ImageView,
    private val subtitle: TextView,
    private val onHide: () -> Unit,
    private val onShow: () -> Unit
) : TipsView {
    override fun show() {
        title.visibility = View.VISIBLE
        onShow()
    }

    override fun hide() {
        title.visibility = View.INVISIBLE
        titleIcon.visibility = View.GONE
        subtitle.visibility = View.GONE
        onHide()
    }
}
