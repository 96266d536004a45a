/*
 * Lets a Boolean callback trigger AcAstral.runPendingAction on the stored activity. The flag's
 * value is ignored, but the unboxing throws NullPointerException when the argument is null.
 */
package galaxy.planet.bridge;

import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcAstral;

public final class AstralBooleanAction implements OneArgFunction {
   public final AcAstral astral;

   public AstralBooleanAction(AcAstral astral) {
      this.astral = astral;
   }

   @Override
   public final Object invoke(Object value) {
      ((Boolean)value).booleanValue();
      return AcAstral.runPendingAction(this.astral);
   }
}
