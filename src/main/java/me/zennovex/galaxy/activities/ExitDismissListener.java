/*
 * When the dialog it is attached to is dismissed, ends the planet session and returns to login, in
 * this order: stops the service's foreground state, disconnects the client, starts the login
 * activity with an afterExit flag, then finishes the planet activity.
 */
package me.zennovex.galaxy.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDismissListener implements DialogInterface.OnDismissListener {
    final AcGalaxyPlanet planet;

    ExitDismissListener(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        // Passing true to stopForeground also removes the foreground notification.
        this.planet.serviceBinder.getService().stopForeground(true);
        planet.client.disconnect();
        Intent intent = new Intent(planet, AcGalaxyLogin.class);
        intent.putExtra("afterExit", true);
        planet.startActivity(intent);
        planet.finish();
    }
}
