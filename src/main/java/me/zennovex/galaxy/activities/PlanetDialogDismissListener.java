/*
 * On dialog dismissal, resumes the planet only when getMode returns 0 and the chat client is in
 * STATE_ASTRAL; any other mode or state leaves the planet unchanged.
 */
package me.zennovex.galaxy.activities;

import android.content.DialogInterface;

import app.chat2.ChatClient;

final class PlanetDialogDismissListener implements DialogInterface.OnDismissListener {
    final AcGalaxyPlanet planet;

    PlanetDialogDismissListener(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        if (AcGalaxyPlanet.getMode(this.planet) == 0 && this.planet.client.getState() == ChatClient.STATE_ASTRAL) {
            planet.resumeAfterDialog();
        }
    }
}
