/*
 * Shows the fragment's scroll-to-end button while the list's last item is off screen, and hides
 * both the button and its indicator once the end is visible.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.AbsListView;

final class ChatScrollListener implements AbsListView.OnScrollListener {
	final ChatFragment owner;

	ChatScrollListener(ChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int i) {
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int itemCount) {
		int lastVisible = absListView.getLastVisiblePosition();

		// With 20 items and position 17 as the last visible, 17 < 19 shows the button; an empty
		// list always takes the hide branch.
		if (lastVisible < itemCount - 1 && itemCount > 0) {
			if (owner.scrollToEndButton.getVisibility() != View.VISIBLE) {
				owner.scrollToEndButton.setVisibility(View.VISIBLE);
			}
		} else {
			// Visibility is checked first so views change only on a real transition, and the
			// indicator is hidden only when the button was showing.
			if (owner.scrollToEndButton.getVisibility() == View.VISIBLE) {
				owner.scrollToEndButton.setVisibility(View.GONE);
				owner.scrollToEndIndicator.setVisibility(View.GONE);
			}
		}
	}
}
