package browser.ui

/**
 * Sets the subtitle's text color from a hex color string.
 */
internal class SubTitleColorUpdate(private val titleView: TitleView, private val color: String) {
	fun invoke() {
		// The '#' is removed and the rest is parsed as hex, then the alpha is forced to opaque:
		// "#00FF00" becomes 0xFF00FF00. Any alpha supplied in an 8-digit value is overwritten, and
		// non-hex text throws NumberFormatException.
		return titleView.getSubTitleView().setTextColor(
			color.replace(
				"#",
				""
			).toLong(16).toInt() or -16777216
		)
	}
}
