/*
 * Async callback for a page model load: success hands the PageModel to
 * BrowserFragment.onPageLoaded, and failure shows the fragment's load error dialog.
 */
package me.zennovex.galaxy.fragments;

import subscriptions.AsyncCallback;
import me.zennovex.galaxy.http.PageModel;

final class PageModelCallback extends AsyncCallback {

    final BrowserFragment fragment;

    PageModelCallback(BrowserFragment browserFragment) {
        fragment = browserFragment;
    }

    @Override
    public final void onError(Throwable caught) {
        fragment.showLoadErrorDialog();
    }

    @Override
    public final void onSuccess(Object result) {
        PageModel pm = (PageModel) result;
        BrowserFragment.onPageLoaded(fragment, pm);
    }

}
