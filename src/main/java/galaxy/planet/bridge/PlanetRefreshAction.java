/*
 * No-argument function that calls refresh on the stored AcGalaxyPlanet and returns whatever
 * refresh returns.
 */
package galaxy.planet.bridge;

import functions.UnitAction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetRefreshAction implements UnitAction {
   public final AcGalaxyPlanet planet;

   public PlanetRefreshAction(AcGalaxyPlanet planet) {
      this.planet = planet;
   }

   @Override
   public final Object invoke() {
      return this.planet.refresh();
   }
}
