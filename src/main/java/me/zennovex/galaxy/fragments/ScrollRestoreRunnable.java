/*
 * Reads the fragment through owner.browserFragment and branches on isDialog. In dialog mode it
 * reveals the content panel, title bar and confirm row, and attaches a BrowserPanelResizeListener
 * that reaches back through this runnable's owner. Otherwise, in the planet activity, it restores
 * scroll and stored inputs by loading javascript: URLs into the web view; on the browser start
 * activity it runs getRegInf() instead. It then posts the menu section to the fragment's message
 * handler when no page is loading.
 */
package me.zennovex.galaxy.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyBrowserStart;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

/**
 * Performs page related state restoration after a page has loaded: sets up the
 * dialog layout, restores the scroll position and refills the stored input values.
 */

final class ScrollRestoreRunnable implements Runnable {

    /**
     * BrowserPanelResizeListener also reaches the fragment through this field.
     */
    final JsBridge owner;
    final String pageIdText;
    final String scrollPositionText;

    ScrollRestoreRunnable(JsBridge jsBridge, String pageType, String pageScrollX) {
        owner = jsBridge;
        pageIdText = pageType;
        scrollPositionText = pageScrollX;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for each quote
        // is not doubled again. Example: O'Ne\il becomes O\'Ne\\il. A null stays null, which
        // concatenation writes as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public final void run() {
        // Parsed without a catch, so non-numeric page type text throws out of run before any view
        // is touched.
        int pageType = Integer.parseInt(pageIdText);
        JsBridge bridge = owner;
        boolean dialog = bridge.browserFragment.isDialog;
        BrowserFragment frag = bridge.browserFragment;
        if (dialog) {
            BrowserFragment outerFrag = frag;
            View panelView = outerFrag.getView();
            // === Content ===
            View contentPanel = panelView.findViewById(R.id.browser_content_panel);
            // Limits the height of the web view
            contentPanel.addOnLayoutChangeListener(new BrowserPanelResizeListener(this));
            // Shown after the listener is attached, so the layout pass that this visibility change
            // triggers already goes through the height cap.
            contentPanel.setVisibility(View.VISIBLE);
            // === Top bar ===
            View titleLayout = (LinearLayout) panelView.findViewById(R.id.dialog_title);
            // A null title becomes empty here; BrowserPanelResizeListener calls title.length() on
            // every layout and picks its 344 dp limit in this case.
            if (outerFrag.title == null)
                outerFrag.title = "";
            titleLayout.setVisibility(View.VISIBLE);
            if (outerFrag.title.length() == 0)
                titleLayout.setVisibility(View.GONE);
            TextView dialogText = (TextView) panelView.findViewById(R.id.dialog_title_text);
            dialogText.setVisibility(View.VISIBLE);
            // === Navigation buttons ===
            View confirmPanel = panelView.findViewById(R.id.dialog_confirm);
            confirmPanel.setVisibility(View.VISIBLE);
            TextView confirmOk = (TextView) panelView.findViewById(R.id.dialog_confirm_ok);
            TextView confirmCancel = (TextView) panelView.findViewById(R.id.dialog_confirm_cancel);
            // Only the OK view is hidden; the cancel view keeps the visibility the layout gives
            // it.
            confirmOk.setVisibility(View.GONE);
        }
        if (!frag.isDialog) {
            FragmentActivity activity = frag.getActivity();
            // Scroll and input restoring happen only inside the planet activity with a loaded page
            // model.
            if ((activity instanceof AcGalaxyPlanet) && (frag.currentPage != null)) {
                try {
                    // A stored offset wins, and the passed text is used only when scrollX is 0;
                    // text that is not a number leaves it at 0. Example: scrollX 0 and "240" give
                    // 240.
                    if (frag.currentPage.scrollX == 0) {
                        frag.currentPage.scrollX = Integer.parseInt(scrollPositionText);
                    }
                } catch (NumberFormatException e) {
                }
                // Runs the page's setWindowScroll with the offset as a quoted string, e.g.
                // setWindowScroll('240'); a zero or negative offset runs nothing.
                if (frag.currentPage.scrollX > 0) {
                    BrowserFragment fragment = frag;
                    fragment.webView.loadUrl("javascript:setWindowScroll('" + frag.currentPage.scrollX + "');");
                }
                String key;
                // Each stored key/value pair is replayed into the page by index through
                // setInputValue, escaped for single quotes. A null or empty map runs nothing.
                if (frag.currentPage.cookies != null && frag.currentPage.cookies.size() > 0) {
                    for (int i = 0; i < frag.currentPage.cookies.size(); i++) {
                        key = frag.currentPage.cookies.keyAt(i);
                        String value = frag.currentPage.cookies.valueAt(i);
                        frag.webView.loadUrl("javascript:setInputValue('" + escapeJs(key) + "','" + escapeJs(value) + "');");
                    }
                }
            } else {
                if (activity instanceof AcGalaxyBrowserStart)
                    frag.webView.loadUrl("javascript:getRegInf();");
            }
            // Posts what code 19042015 with the menu section as obj, skipped when there is no
            // handler or while a page is still loading.
            if (frag.messageHandler != null && !frag.pageLoading) {
                Handler handler = frag.messageHandler;
                handler.sendMessage(Message.obtain(handler, 19042015, frag.getMenuSection()));
            }
        }
    }
}
