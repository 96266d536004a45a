/*
 * Routes a one-argument call by kind. With 0 it renders an HtmlPage through a PageRenderer target
 * and returns the result. With any other kind it passes the String and true to
 * AcGalaxyPlanet.openInBrowser and returns Unit.
 */
package galaxy.planet.bridge;

import kotlin.Unit;
import functions.OneArgFunction;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import app.webview.HtmlPage;
import app.webview.PageRenderer;

public final class PlanetDispatchAction implements OneArgFunction {
   public final int kind;
   public final Object target;

   public PlanetDispatchAction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object value) {
      // target's type must fit the kind, or the cast throws ClassCastException.
      switch(this.kind) {
         case 0:
            return ((PageRenderer)this.target).render((HtmlPage)value);
         default:
            ((AcGalaxyPlanet)this.target).openInBrowser((String)value, true);
            return Unit.INSTANCE;
      }
   }
}
