/*
 * Binds one AcGalaxyPlanet at construction, so code that accepts a UnitAction can trigger that
 * activity's panel hiding. Each invoke repeats the same call.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.UnitAction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

/**
 * Wraps planet.hidePanels() as a no-argument function that returns Unit.INSTANCE.
 */
public final class PlanetResetAction implements UnitAction {
   public final AcGalaxyPlanet planet;

   public PlanetResetAction(AcGalaxyPlanet planet) {
      this.planet = planet;
   }

   @Override
   public final Object invoke() {
      this.planet.hidePanels();
      return Unit.INSTANCE;
   }
}
