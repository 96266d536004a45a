/*
 * Runnable that shows a message's text and title in an offer dialog on the planet screen. The
 * dialog is built from the application's sync, request, cache and ad managers and the screen's
 * page callbacks.
 */
package me.zennovex.galaxy.activities;

import app.menu.Message2;
import app.webview.DefaultPageView;
import browser.ui.SimpleOfferDialog;
import me.zennovex.galaxy.GalaxyApplication;

public final class ShowMessageRunnable implements Runnable {

    public final PlanetActionHandler holder;
    public final Message2 message;

    public ShowMessageRunnable(PlanetActionHandler h, Message2 m) {
        holder = h;
        message = m;
    }

    @Override
    public final void run() {
        // While the screen is stopped nothing is shown; the message is dropped rather than kept
        // for later.
        if (!holder.planet.stopped) {
            SimpleOfferDialog offerDialog = new SimpleOfferDialog(holder.planet, holder.planet.getLayoutInflater(),
                    ((GalaxyApplication) holder.planet.getApplication()).getSyncManager(),
                    ((GalaxyApplication)holder.planet.getApplication()).getRequestManager(), ((GalaxyApplication) holder.planet.getApplication()).getCacheManager(),
                    ((GalaxyApplication) holder.planet.getApplication()).getAdManager(),
                    ((DefaultPageView)holder.planet.pageCallbacks));
            offerDialog.showDialog(message.getText(), message.getTitle());
        }
    }
}
