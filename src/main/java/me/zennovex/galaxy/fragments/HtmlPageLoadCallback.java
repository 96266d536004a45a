package me.zennovex.galaxy.fragments;

import load.LoadListener;
import loadstate.LoadFailure;

final class HtmlPageLoadCallback implements LoadListener {
    final BrowserFragment owner;

    HtmlPageLoadCallback(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public final void onStart(LoadFailure failure) {
    }

    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        String htmlTemplate = (String) result;
        this.owner.uiHandler.sendEmptyMessageDelayed(23101987, 30000);
        this.owner.webView.loadDataWithBaseURL(
                "file:///android_asset/?" + System.currentTimeMillis(),
                htmlTemplate, "text/html", "utf-8", null);
    }
}
