/*
 * Runnable that, when run, calls refreshPlanet(null) on the planet screen of its
 * PlanetActionHandler.
 */
package me.zennovex.galaxy.activities;

final class ResetDialogRunnable implements Runnable {

    final PlanetActionHandler holder;

    ResetDialogRunnable(PlanetActionHandler h) {
        holder = h;
    }

    @Override
    public final void run() {
        holder.planet.refreshPlanet(null);
    }
}
