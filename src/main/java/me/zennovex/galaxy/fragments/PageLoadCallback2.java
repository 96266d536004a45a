/*
 * Async callback that, on success, stores the PageModel as both currentPage and restoredPage,
 * refreshes the action bar, then fetches content for the model's name. On failure it only prints
 * the stack trace.
 */
package me.zennovex.galaxy.fragments;

import subscriptions.AsyncCallback;
import me.zennovex.galaxy.http.PageModel;

final class PageLoadCallback2 extends AsyncCallback {

    final BrowserFragment fragment;

    PageLoadCallback2(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(Throwable caught) {
        caught.printStackTrace();
    }

    @Override
    public final void onSuccess(Object result) {
        fragment.currentPage = (PageModel) result;
        fragment.restoredPage = fragment.currentPage;
        fragment.updateActionBar();
        fragment.fetchPageContent(fragment.currentPage.name);
    }

}
