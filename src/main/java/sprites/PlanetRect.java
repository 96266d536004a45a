package sprites;

import android.graphics.RectF;

/**
 * Scratch rectangle of a planet element.
 */
public class PlanetRect extends RectF {
}
