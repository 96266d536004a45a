/*
 * Runnable that calls refresh() on holder.activity, which must be an AcGalaxyPlanet for the cast
 * to succeed.
 */
package me.zennovex.galaxy.activities;

public final class PlanetRefreshRunnable implements Runnable {
    public final PlanetCallbacks holder;

    public PlanetRefreshRunnable(PlanetCallbacks holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ((AcGalaxyPlanet) this.holder.activity).refresh();
    }
}
