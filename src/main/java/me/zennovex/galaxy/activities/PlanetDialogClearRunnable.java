/*
 * Runnable that calls reload(null) on holder.activity, which must be an AcGalaxyPlanet or the cast
 * throws ClassCastException.
 */
package me.zennovex.galaxy.activities;

final class PlanetDialogClearRunnable implements Runnable {
    final PlanetCallbacks holder;

    PlanetDialogClearRunnable(PlanetCallbacks holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        AcGalaxyPlanet activity = (AcGalaxyPlanet) this.holder.activity;
        activity.reload(null);
    }
}
