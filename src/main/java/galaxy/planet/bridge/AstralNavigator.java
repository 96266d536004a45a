/*
 * Wraps one of two navigation steps as a no-argument function chosen by kind. With 0 an AcAstral
 * starts AcGalaxyPlanet and finishes itself. With any other kind an AcGalaxyPlanet runs its
 * "close" dismiss action.
 */
package galaxy.planet.bridge;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;

import functions.UnitAction;

import me.zennovex.galaxy.activities.AcAstral;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class AstralNavigator implements UnitAction {
   public final AppCompatActivity activity;
   public final int kind;

   public AstralNavigator(AppCompatActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0: {
            AcAstral astral = (AcAstral)this.activity;
            astral.startActivity(new Intent(astral, AcGalaxyPlanet.class));
            // finish comes after startActivity, so the new screen is already requested and the
            // AcAstral screen does not stay behind it in the back stack.
            astral.finish();
            return Unit.INSTANCE;
         }
         default:
            ((AcGalaxyPlanet)this.activity).runDismissAction("close");
            return Unit.INSTANCE;
      }
   }
}
