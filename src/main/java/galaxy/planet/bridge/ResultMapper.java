/*
 * One-argument function that renders an HtmlPage through the stored PageRenderer and returns the
 * result. Every kind takes the same single branch, so kind does not change the outcome.
 */
package galaxy.planet.bridge;

import functions.OneArgFunction;

import app.webview.HtmlPage;
import app.webview.PageRenderer;

public final class ResultMapper implements OneArgFunction {
   public final int kind;
   public final PageRenderer mapper;

   public ResultMapper(PageRenderer mapper, int kind) {
      this.kind = kind;
      this.mapper = mapper;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
         default:
            return this.mapper.render((HtmlPage)value);
      }
   }
}
