/*
 * Shows a SimpleOfferDialog with the message's text and title, run on the UI thread on behalf of
 * AstralDialogListener.onFormSubmit. The dialog is given the activity, its layout inflater, the
 * application's sync, request, cache and ad managers, and the activity's default page listener.
 */
package me.zennovex.galaxy.activities;

import browser.ui.SimpleOfferDialog;
import me.zennovex.galaxy.GalaxyApplication;
import app.menu.Message2;
import app.webview.DefaultPageView;

public final class ShowDialogRunnable implements Runnable {

    public final AstralDialogListener presenter;
    public final Message2 data;

    public ShowDialogRunnable(AstralDialogListener presenter, Message2 data) {
        this.presenter = presenter;
        this.data = data;
    }

    @Override
    public final void run() {
        AstralDialogListener presenter = this.presenter;
        AcAstral astral = presenter.astral;
        // Skipped once the activity is destroyed, since the posted runnable can run after the
        // activity has gone.
        if (!astral.isDestroyed()) {
            SimpleOfferDialog simpleOfferDialog = new SimpleOfferDialog(presenter.astral, astral.getLayoutInflater(), ((GalaxyApplication) astral.getApplication()).getSyncManager(), ((GalaxyApplication) astral.getApplication()).getRequestManager(), ((GalaxyApplication) astral.getApplication()).getCacheManager(), ((GalaxyApplication) astral.getApplication()).getAdManager(), (DefaultPageView)astral.listenerDefault);
            Message2 message = this.data;
            simpleOfferDialog.showDialog(message.getText(), message.getTitle());
        }
    }
}
