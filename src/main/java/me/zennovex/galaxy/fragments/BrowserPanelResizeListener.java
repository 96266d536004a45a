/*
 * Runs after each layout change of the content panel it is attached to, and reads the fragment's
 * web view, title and density through owner.owner.browserFragment.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.view.ViewGroup;

/**
 * Enforces a height limit on the web view of a dialog-style BrowserFragment,
 * where the actual content is placed.
 */
final class BrowserPanelResizeListener implements View.OnLayoutChangeListener {

    final ScrollRestoreRunnable owner;

    BrowserPanelResizeListener(ScrollRestoreRunnable scrollRestoreRunnable) {
        owner = scrollRestoreRunnable;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int contentHeight = owner.owner.browserFragment.webView.getHeight();
        // The limit is in dp: 344 without a title and 300 with one, multiplied by density to get
        // pixels. Example: density 2 with a title gives 600 px, so a 900 px web view is set to
        // 600.
        float limit = (owner.owner.browserFragment.title.length() == 0) ? 344 : 300;
        int targetHeight;
        if (contentHeight <= limit * owner.owner.browserFragment.density) {
            targetHeight = contentHeight;
        } else {
            targetHeight = (int) (limit * owner.owner.browserFragment.density);
        }
        // This only shrinks. A web view at or below the cap keeps its height, and once the cap is
        // set the next layout pass finds nothing to change.
        if (contentHeight > targetHeight) {
            ViewGroup.LayoutParams webParams = owner.owner.browserFragment.webView.getLayoutParams();
            webParams.height = targetHeight;
            owner.owner.browserFragment.webView.setLayoutParams(webParams);
        }
    }

}
