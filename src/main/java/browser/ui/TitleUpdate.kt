package browser.ui

import android.text.SpannableString
import android.view.View

/**
 * Formats the given text with the title view's span formatter and shows it as the title, making
 * the title view visible.
 */
internal class TitleUpdate(private val titleView: TitleView, private val text: String) {
	fun invoke() {
		val titleTextView = titleView.getTitleTextView()
		val spanFormatter = titleView.getSpanFormatter()

		// This local shadows the constructor's text with a SpannableString copy.
		val text = SpannableString(text)
		// The size is computed as a Double and narrowed to Float: a text size of 40f gives 50f.
		val textSize: Float = (titleTextView.textSize * 1.25).toFloat()

		titleTextView.setText((spanFormatter(text, titleView.context, textSize)) as CharSequence?)
		titleTextView.setVisibility(View.VISIBLE)
	}
}
