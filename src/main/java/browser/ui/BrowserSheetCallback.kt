/*
 * Reacts to state changes of a BrowserBottomSheetFragment's bottom sheet, reading the fragment's
 * load state and pending pull settings through its companion accessors. If the sheet is hidden
 * while the load state is 2, the fragment is dismissed. If the sheet expands while a pull URL is
 * set, the fragment is dismissed and the URL is routed by its pull action. If the sheet collapses
 * while the load state is 1, the fragment is marked as loaded.
 */
package browser.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import browser.ui.BrowserBottomSheetFragment.Companion.getHistory
import browser.ui.BrowserBottomSheetFragment.Companion.getLoadState
import browser.ui.BrowserBottomSheetFragment.Companion.getPullAction
import browser.ui.BrowserBottomSheetFragment.Companion.getPullUrl
import browser.ui.BrowserBottomSheetFragment.Companion.loadUrl
import browser.ui.BrowserBottomSheetFragment.Companion.loadUrlWithHistory
import browser.ui.BrowserBottomSheetFragment.Companion.markLoaded

class BrowserSheetCallback internal constructor(private val presenter: BrowserBottomSheetFragment) :
	BottomSheetBehavior.BottomSheetCallback() {
	override fun onSlide(view: View, slideOffset: Float) {
	}

	override fun onStateChanged(view: View, newState: Int) {
		// The early return keeps the expand and collapse branches from running after the
		// dismissal.
		if (getLoadState(presenter) == 2 && newState == BottomSheetBehavior.STATE_HIDDEN) {
			presenter.dismissAllowingStateLoss()
			return
		}

		if (newState == BottomSheetBehavior.STATE_EXPANDED) {
			getPullUrl(presenter)?.let {
				// The fragment is dismissed before routing, so an unknown action still dismisses
				// it and does nothing more.
				presenter.dismissAllowingStateLoss()

				// The action is matched case-insensitively, and the history flag is true only when
				// getHistory is exactly "1".
				when (getPullAction(presenter).lowercase()) {
					"post" -> loadUrlWithHistory(
						presenter,
						it,
						getHistory(presenter) == "1"
					)

					"get" -> presenter.getBrowserActions().onOpenUrl(
						it,
						getHistory(presenter) == "1"
					)

					"extlinkpost" -> loadUrl(presenter, it)
					"extlink" -> presenter.getBrowserActions().onLink(it)
				}
			}
		}

		if (getLoadState(presenter) == 1 && newState == BottomSheetBehavior.STATE_COLLAPSED) {
			markLoaded(presenter)
		}
	}
}
