/*
 * Observes page-load events for a browser fragment. Each loaded page goes to onPageLoaded, and
 * every error goes to onLoadError, whether it arrives as a stream error or inside an event.
 */
package me.zennovex.galaxy.fragments;

import app.browser.PageEvent;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class PageLoadCallback implements Observer {
    final BrowserFragment owner;

    PageLoadCallback(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable error) {
        BrowserFragment.onLoadError(this.owner, error);
    }

    @Override
    public final void onSubscribe(Disposable failure) {
    }

    @Override
    public final void onNext(Object value) {
        PageEvent result = (PageEvent) value;
        if (result.page != null) {
            BrowserFragment.onPageLoaded(this.owner, result.page);
        } else {
            BrowserFragment.onLoadError(this.owner, result.error);
        }
    }

    @Override
    public final void onComplete() {
    }
}
