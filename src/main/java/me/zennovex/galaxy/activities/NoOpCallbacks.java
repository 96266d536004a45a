/*
 * Page-view callback object whose overrides all do nothing, for places that need a DefaultPageView
 * but must not react to page events.
 */
package me.zennovex.galaxy.activities;

import java.util.List;

import app.menu.BottomSheet;
import app.menu.Message2;
import app.menu.RequestInfo;
import app.webview.DefaultPageView;
import browser.ui.SmileInserter;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks not overridden here, such as onLink or onCommand, keep whatever DefaultPageView does.
 */
final class NoOpCallbacks extends DefaultPageView {
    @Override
    public void onPageFinished() { }
    @Override
    public void openPost(String link, List chatText, boolean markread) { }
    @Override
    public void onFormSubmit(Message2 msg) { }
    @Override
    public void onClick(BottomSheet sheet) { }
    @Override
    public void onItemSelected(int id, String planetName) { }
    @Override
    public void onSubmit(RequestInfo info) { }
    @Override
    public void onStop() { }
    @Override
    public void onPostData(String link, List chatText) { }
    @Override
    public void onPause() { }
    @Override
    public void onResponse(SmileInserter inserter) { }
    @Override
    public void onOpenUrl(String url, boolean ignoreRestrictions) { }
    /**
     * The registration callback is never invoked, so a caller waiting on it gets no answer.
     */
    @Override
    public void onRegister(String title, String message, String domain, final Function1 callback) { }
}
