/*
 * Adapts a Kotlin two-argument function (a String title and a List) so that it opens a menu dialog
 * on the held activity.
 */
package galaxy.planet.bridge;

import me.zennovex.galaxy.activities.AcAstral;
import me.zennovex.galaxy.fragments.MenuDialogFragment2;
import kotlin.Unit;
import java.util.List;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import kotlin.jvm.functions.Function2;

public final class PlanetStringListCallback implements Function2 {

    public final AcGalaxyPlanet activity;

    public PlanetStringListCallback(final AcGalaxyPlanet activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final String s;
        final List l;
        
        s = (String) o;
        l = (List) o2;
        // The list is turned into menu items by AcAstral.toBrowserMenuItems with a null first
        // argument. The dialog is shown on the activity's support fragment manager under the tag
        // "dialogMenu".
        MenuDialogFragment2.newInstance(s, AcAstral.toBrowserMenuItems(null, l)).show(activity.getSupportFragmentManager(), "dialogMenu");
        // Returns Unit.INSTANCE, as a Kotlin function with no result is expected to.
        return Unit.INSTANCE;
    }

}
