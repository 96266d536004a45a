package browser.ui

import android.view.View
import com.bumptech.glide.Glide

/**
 * Starts a Glide bitmap load of the icon URL into the title's icon view, with
 * titleView.placeholder as the request listener. The view is made visible at once, without waiting
 * for the load to finish.
 */
internal class TitleIconUpdate(private val titleView: TitleView, private val iconUrl: String) {
	fun invoke() {
		Glide.with(titleView.context).asBitmap().load(iconUrl)
			.listener(titleView.placeholder).into(titleView.iconView)
		titleView.iconView.visibility = View.VISIBLE
	}
}
