package me.zennovex.galaxy.activities;

import menu.HtmlMessage;
import app.webview.DefaultPageView;
import browser.ui.SimpleOfferDialog;
import me.zennovex.galaxy.GalaxyApplication;

public final class ShowMessageRunnable implements Runnable {

    public final PlanetActionHandler holder;
    public final HtmlMessage message;

    public ShowMessageRunnable(PlanetActionHandler h, HtmlMessage m) {
        holder = h;
        message = m;
    }

    @Override
    public final void run() {
        // Skips the dialog once the activity is stopped, since showing it then could fail.
        if (!holder.planet.stopped) {
            SimpleOfferDialog offerDialog = new SimpleOfferDialog(holder.planet, holder.planet.getLayoutInflater(),
                    holder.planet.getStyles(),
                    ((GalaxyApplication)holder.planet.getApplication()).getImageLoader(), holder.planet.getSoundManager(),
                    ((GalaxyApplication) holder.planet.getApplication()).getSmileManager(),
                    ((DefaultPageView)holder.planet.pageCallbacks));
            offerDialog.showDialog(message.getText(), message.getTitle());
        }
    }
}
