/*
 * Observer for a Single that yields an HTML string. On success it posts a delayed message to the
 * owner's uiHandler and loads the HTML into its webView. Subscription and errors are ignored.
 */
package me.zennovex.galaxy.fragments;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

final class HtmlPageLoadCallback implements SingleObserver {
    final BrowserFragment owner;

    HtmlPageLoadCallback(BrowserFragment browserFragment) {
        this.owner = browserFragment;
    }

    @Override
    public final void onSubscribe(Disposable failure) {
    }

    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast throws ClassCastException if the source emits anything other than a String.
        String htmlTemplate = (String) result;
        // Message 23101987 reaches the owner's handler after 30000 ms, that is 30 seconds after
        // the load starts.
        this.owner.uiHandler.sendEmptyMessageDelayed(23101987, 30000);
        // Relative references in the HTML resolve against the app's assets. The timestamp query
        // makes each load's base URL different.
        this.owner.webView.loadDataWithBaseURL(
                "file:///android_asset/?" + System.currentTimeMillis(),
                htmlTemplate, "text/html", "utf-8", null);
    }
}
