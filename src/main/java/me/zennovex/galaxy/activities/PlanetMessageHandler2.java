/*
 * Handler callback for two message codes on the planet activity: 60188 runs the update handling
 * and 60189 hides the panels. Any other code returns false, so the Handler's own handleMessage
 * then runs.
 */
package me.zennovex.galaxy.activities;

import android.os.Handler;
import android.os.Message;

final class PlanetMessageHandler2 implements Handler.Callback {
    final AcGalaxyPlanet planet;

    PlanetMessageHandler2(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg.what != 60189) {
            if (msg.what != 60188) {
                return false;
            }
            AcGalaxyPlanet.handleUpdateMessage(planet);
            return true;
        }
        planet.hidePanels();
        return true;
    }
}
