/*
 * Adapts a Kotlin one-argument function to AcGalaxyPlanet: the boxed Integer is unboxed and
 * passed, with the held activity, to handleIntCallback.
 */
package galaxy.planet.bridge;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import kotlin.jvm.functions.Function1;

public final class PlanetIntCallback implements Function1 {

    public final AcGalaxyPlanet activity;

    public PlanetIntCallback(final AcGalaxyPlanet activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object o) {
        final int i;

        // A null argument fails on unboxing and any other type fails the cast, so callers must
        // pass an Integer.
        i = ((Integer) o).intValue();

        return AcGalaxyPlanet.handleIntCallback(activity, i);
    }

}
