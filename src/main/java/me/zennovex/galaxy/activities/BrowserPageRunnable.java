/*
 * Runnable that BrowserStartActionHandler.onFormSubmit hands to runOnUiThread. It shows a
 * message's text and title in a SimpleOfferDialog built from the browser-start activity's cache,
 * request manager, client info, ad manager and navigation host.
 */
package me.zennovex.galaxy.activities;

import me.zennovex.galaxy.GalaxyApplication;
import app.menu.Message2;
import browser.ui.SimpleOfferDialog;
import app.webview.DefaultPageView;

public final class BrowserPageRunnable implements Runnable {
    public final BrowserStartActionHandler owner;
    public final Message2 result;

    public BrowserPageRunnable(BrowserStartActionHandler owner, Message2 result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        BrowserStartActionHandler handler = this.owner;
        AcGalaxyBrowserStart start = handler.start;

        AcGalaxyBrowserStart activity = start;
        // Nothing is shown once the activity is destroyed, because attaching a dialog to a
        // destroyed activity's window fails.
        if (!start.isDestroyed()) {
            // navigationHost must be a DefaultPageView, or the cast throws ClassCastException.
            SimpleOfferDialog dialog = new SimpleOfferDialog(
                    handler.start,
                    handler.start.getLayoutInflater(),
                    activity.getCache(),
                    ((GalaxyApplication) activity.getApplication()).getRequestManager(),
                    activity.getClientInfo(),
                    ((GalaxyApplication) activity.getApplication()).getAdManager(),
                    (DefaultPageView) activity.navigationHost);
            dialog.showDialog(result.getText(), result.getTitle());
        }
    }
}
