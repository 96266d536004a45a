/*
 * Supplies a new Credential built from 0 and "" on every call to getCredential, whatever state
 * exists elsewhere.
 */
package galaxy.planet.bridge;

import app.menu.Credential;
import app.menu.CredentialProvider;

import me.zennovex.galaxy.activities.AcGalaxyBrowserStart;

public final class DefaultBrowserState implements CredentialProvider {
   @Override
   public final Credential getCredential() {
      int mode = AcGalaxyBrowserStart.DEFAULT_MODE;
      return new Credential(0, "");
   }
}
