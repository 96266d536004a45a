/*
 * Adapts one of two activity calls into a one-argument function chosen by kind. With 0 it passes a
 * Boolean to AcAstral.animateViewsIn and returns its result. With any other kind it passes a
 * String to AcGalaxyPlanet.runDismissActions and returns Unit.
 */
package galaxy.planet.bridge;

import kotlin.Unit;
import androidx.appcompat.app.AppCompatActivity;

import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcAstral;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class ActivityCallAction implements OneArgFunction {
   public final AppCompatActivity activity;
   public final int kind;

   public ActivityCallAction(AppCompatActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      // The activity and the argument must both fit the kind, or a cast throws ClassCastException.
      switch(this.kind) {
         case 0:
            return ((AcAstral)this.activity).animateViewsIn((Boolean)value);
         default:
            ((AcGalaxyPlanet)this.activity).runDismissActions((String)value);
            return Unit.INSTANCE;
      }
   }
}
