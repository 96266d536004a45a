/*
 * Input callback tied to one menu index: each accepted value is sent through the planet's client
 * with that index and false as the last argument.
 */
package me.zennovex.galaxy.activities;

import galaxy.planet.bridge.InputCallback;

final class PlanetMenuCallback implements InputCallback {
    final AcGalaxyPlanet planet;
    final int index;

    PlanetMenuCallback(AcGalaxyPlanet planet, int index) {
        this.planet = planet;
        this.index = index;
    }

    @Override
    public final void accept(String value) {
        // The index is fixed when the callback is created, so values entered later still go to the
        // same slot.
        this.planet.client.sendInput(value, this.index, false);
    }
}
