/*
 * One-argument function that casts its argument to Integer and returns Unit.INSTANCE; an argument
 * of another type throws ClassCastException.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetTagAction implements OneArgFunction {
   @Override
   public final Object invoke(Object value) {
      Integer state = (Integer)value;
      String tag = AcGalaxyPlanet.TAG;
      return Unit.INSTANCE;
   }
}
