package me.zennovex.galaxy.activities;

import menu.PlanetNotice;

public final class PlanetNoticeRunnable implements Runnable {

    public final PlanetActionHandler holder;
    public final PlanetNotice info;

    public PlanetNoticeRunnable(PlanetActionHandler h, PlanetNotice i) {
        holder = h;
        info = i;
    }

    @Override
    public final void run() {
        // Forwards the notice's fields unchanged to the activity.
        holder.planet.showNotice(info.getCode(), info.getCount(), info.getPath(),
                info.getToken(), info.getHost());
    }
}
