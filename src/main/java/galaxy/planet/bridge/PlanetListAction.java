/*
 * Two-argument function that casts its arguments to a List and a String, then calls onAddonsUpdate
 * on the stored AcGalaxyPlanet; neither value is handed to that call.
 */
package galaxy.planet.bridge;

import kotlin.Unit;
import java.util.List;

import functions.BinaryFunction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetListAction implements BinaryFunction {
   public final AcGalaxyPlanet planet;

   public PlanetListAction(AcGalaxyPlanet planet) {
      this.planet = planet;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      List list = (List)first;
      String text = (String)second;
      this.planet.onAddonsUpdate();
      return Unit.INSTANCE;
   }
}
