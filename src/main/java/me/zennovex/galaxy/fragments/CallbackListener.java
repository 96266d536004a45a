/*
 * Serves two owners. As a pull-to-refresh listener it reloads a browser fragment's page, and as a
 * result listener it stores the network call on a balance fragment. Each role casts owner to its
 * own fragment type.
 */
package me.zennovex.galaxy.fragments;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import okhttp3.Call;
import app.network.ResultListener;

final class CallbackListener implements SwipeRefreshLayout.OnRefreshListener, ResultListener {
    final Fragment owner;

    public CallbackListener(Fragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        BrowserFragment browser = (BrowserFragment) this.owner;
        // Prefers the pull-to-refresh URL when set, otherwise reloads the current page URL.
        browser.jsBridge.loadPageAfterSmileBox(browser.pullToRefreshValue != null ? browser.pullToRefreshValue : browser.currentPage.url);
    }

    @Override
    public final void onResult(Call call) {
        ((BalanceFragment) this.owner).balanceCall = call;
    }
}
