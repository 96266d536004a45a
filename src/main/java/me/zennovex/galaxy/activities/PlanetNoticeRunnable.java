/*
 * Runnable that carries a RequestInfo and, when run, shows a notice on the planet screen with the
 * request's code, count, path, token and host.
 */
package me.zennovex.galaxy.activities;

import app.menu.RequestInfo;

public final class PlanetNoticeRunnable implements Runnable {

    public final PlanetActionHandler holder;
    public final RequestInfo info;

    public PlanetNoticeRunnable(PlanetActionHandler h, RequestInfo i) {
        holder = h;
        info = i;
    }

    @Override
    public final void run() {
        holder.planet.showNotice(info.getCode(), info.getCount(), info.getPath(),
                info.getToken(), info.getHost());
    }
}
