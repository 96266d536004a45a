package ab;

import android.graphics.Canvas;

/**
 * A layer drawn under and over the planet view's items (the weather effects), stepped every frame.
 */
public interface Overlay {
    void resize(int width, int height);

    void rescale(float scale);

    /**
     * Called before the view's items are drawn; drawOver runs after them.
     */
    void drawUnder(Canvas canvas);

    void drawOver(Canvas canvas);

    void tick();
}
