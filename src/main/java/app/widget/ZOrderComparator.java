/*
 * Orders PlanetElements by ascending offsetX, breaks ties by ascending index, and sorts nulls
 * after all elements.
 */
package app.widget;

import java.util.Comparator;

import me.zennovex.galaxy.views.planetview.PlanetElement;

public final class ZOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        PlanetElement first = (PlanetElement) obj;
        PlanetElement second = (PlanetElement) obj2;
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return 1;
        }
        if (second == null) {
            return -1;
        }
        int sign = -1;
        // Only the sign of the difference is used, so fractional gaps still order correctly:
        // offsetX 1.5 against 1.2 gives 1.
        float f = (first.offsetX - second.offsetX);
        if (f > 0.0f) {
            sign = 1;
        }
        int result = 0;
        if (f != 0.0f) {
            result = sign;
        }
        return result == 0 ? first.index - second.index : result;
    }
}
