package me.zennovex.galaxy.fragments;

import androidx.fragment.app.Fragment;

import callback.ReloadListener;
import load.LoadFailure;
import app.network.ResultListener;

final class CallbackListener implements ReloadListener, ResultListener {
    final Fragment owner;

    public CallbackListener(Fragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReload() {
        BrowserFragment browser = (BrowserFragment) this.owner;
        // The pull-to-refresh URL takes priority over the current page URL.
        browser.jsBridge.loadPageAfterSmileBox(browser.pullToRefreshValue != null ? browser.pullToRefreshValue : browser.currentPage.url);
    }

    @Override
    public final void onResult(LoadFailure call) {
        ((BalanceFragment) this.owner).balanceCall = call;
    }
}
