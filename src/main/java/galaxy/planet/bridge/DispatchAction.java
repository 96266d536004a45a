/*
 * Routes a one-argument call by kind. Kinds 0 and 1 both render an HtmlPage through a PageRenderer
 * target and return the result. Any other kind passes 0 and the String to
 * AcGalaxyPlanet.onInputChanged and returns Unit.
 */
package galaxy.planet.bridge;

import kotlin.Unit;
import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import app.webview.HtmlPage;
import app.webview.PageRenderer;

public final class DispatchAction implements OneArgFunction {
   public final int kind;
   public final Object target;

   public DispatchAction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object value) {
      // The target must match the kind, or the cast throws ClassCastException.
      switch(this.kind) {
         case 0:
            return ((PageRenderer)this.target).render((HtmlPage)value);
         case 1:
            return ((PageRenderer)this.target).render((HtmlPage)value);
         default:
            ((AcGalaxyPlanet)this.target).onInputChanged(0, (String)value);
            return Unit.INSTANCE;
      }
   }
}
