package browser.ui

import android.text.SpannableString
import android.view.View

/**
 * Runs the text through the title view's span formatter, passing 1.25 times the subtitle's current
 * text size, then sets the result as the subtitle and makes it visible.
 */
internal class SubTitleUpdate(private val titleView: TitleView, private val text: String) {
	fun invoke() {
		val subTitle = titleView.getSubTitleView()
		val formatter = titleView.getSpanFormatter()
		val ds = formatter(
			SpannableString(text), titleView.context,
			subTitle.textSize * 1.25f
		)

		subTitle.text = ds
		subTitle.visibility = View.VISIBLE
	}
}
