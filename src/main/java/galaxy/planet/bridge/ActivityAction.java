/*
 * Adapts one of two activity operations into a no-argument function chosen by kind. With 0 it
 * shows the login error on an AcAstral and returns that call's result. With any other kind it
 * passes a string resource to loadUrl on an AcGalaxyBrowserStart and returns Unit.
 */
package galaxy.planet.bridge;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;

import functions.UnitAction;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcAstral;
import me.zennovex.galaxy.activities.AcGalaxyBrowserStart;


public final class ActivityAction implements UnitAction {
   public final AppCompatActivity activity;
   public final int kind;

   public ActivityAction(AppCompatActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0:
            return AcAstral.showLoginError((AcAstral)this.activity);
         default: {
            // The stored activity must match the kind, or this cast throws ClassCastException.
            AcGalaxyBrowserStart start = (AcGalaxyBrowserStart)this.activity;
            int mode = AcGalaxyBrowserStart.DEFAULT_MODE;
            String message = start.getString(R.string.CLIENT_TEXT_215);
            // The load is posted to the UI thread, so invoke may run on any thread and may return
            // before the load runs.
            start.runOnUiThread(() -> AcGalaxyBrowserStart.loadUrl(start, message));
            return Unit.INSTANCE;
         }
      }
   }
}
