/*
 * Binds one AcGalaxyPlanet at construction, so code that accepts a UnitAction can call back into
 * that activity. Every invoke makes the same call.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.UnitAction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetInitAction implements UnitAction {
   public final AcGalaxyPlanet planet;

   public PlanetInitAction(AcGalaxyPlanet planet) {
      this.planet = planet;
   }

   @Override
   public final Object invoke() {
      String tag = AcGalaxyPlanet.TAG;
      // Wraps planet.resumeAfterDialog() as a no-argument function that returns Unit.INSTANCE.
      this.planet.resumeAfterDialog();
      return Unit.INSTANCE;
   }
}
