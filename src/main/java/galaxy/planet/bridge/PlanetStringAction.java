/*
 * One-argument function that passes its String argument to insertTag on the stored AcGalaxyPlanet,
 * with true as the second argument, then returns Unit.INSTANCE.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetStringAction implements OneArgFunction {
   public final AcGalaxyPlanet planet;

   public PlanetStringAction(AcGalaxyPlanet planet) {
      this.planet = planet;
   }

   @Override
   public final Object invoke(Object value) {
      String text = (String)value;
      this.planet.insertTag(text, true);
      return Unit.INSTANCE;
   }
}
