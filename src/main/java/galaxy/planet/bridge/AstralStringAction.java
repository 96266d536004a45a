/*
 * One-argument function that casts its argument to String and returns Unit.INSTANCE; an argument
 * of another type throws ClassCastException.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcAstral;

public final class AstralStringAction implements OneArgFunction {
   @Override
   public final Object invoke(Object value) {
      String msg = (String)value;
      int state = AcAstral.DEFAULT_STATE;
      return Unit.INSTANCE;
   }
}
