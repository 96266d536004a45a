package browser.ui

/**
 * Sets the title's text color from a hex string: the '#' is dropped and the alpha is forced
 * opaque, so "#FF0000" becomes 0xFFFF0000.
 */
internal class TitleColorUpdate(private val titleView: TitleView, private val color: String) {
	fun invoke() {
		return titleView.getTitleTextView().setTextColor(
			color.replace(
				"#",
				""
			).toLong(16).toInt() or -16777216
		)
	}
}
