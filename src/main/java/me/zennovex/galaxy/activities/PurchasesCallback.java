/*
 * Receives the result of the purchases query started by PlanetRequestMapper.loadPurchases. A list
 * is handed to AcGalaxyPlanet.onPurchases, and an error is only logged to StatsLogger with its
 * text.
 */
package me.zennovex.galaxy.activities;

import java.util.List;

import subscriptions.AsyncCallback;
import app.stats.StatsLogger;

final class PurchasesCallback extends AsyncCallback {

    final AcGalaxyPlanet planet;

    PurchasesCallback(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public final void onError(Throwable th) {
        // reporting
        StatsLogger.getInstance().log("billing, get purchases: " + th.toString());
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        AcGalaxyPlanet.onPurchases(planet, list);
    }
}
