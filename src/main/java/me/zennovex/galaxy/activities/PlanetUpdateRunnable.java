/*
 * Runnable that unpacks a RequestInfo and passes its code, count, path, token and host to the
 * planet activity's showRequestInfo.
 */
package me.zennovex.galaxy.activities;

import app.menu.RequestInfo;

public final class PlanetUpdateRunnable implements Runnable {
    public final PlanetCallbacks holder;
    public final RequestInfo info;

    public PlanetUpdateRunnable(PlanetCallbacks holder, RequestInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public final void run() {
        // holder.activity must be an AcGalaxyPlanet, or the cast throws ClassCastException.
        AcGalaxyPlanet activity = (AcGalaxyPlanet) this.holder.activity;
        RequestInfo info = this.info;
        String path = info.getPath();
        String token = info.getToken();
        String host = info.getHost();
        Integer count = info.getCount();
        // The code is read last but passed first; the order here is code, count, path, token,
        // host.
        activity.showRequestInfo(info.getCode(), count, path, token, host);
    }
}
