package sprites;

import android.graphics.Bitmap;

import app.config.Layer;
import app.widget.BitmapTarget;

/**
 * A still sprite: all its bitmaps are drawn at once.
 */
public class SpriteGroup extends Sprite {
    public SpriteGroup() {
    }

    public SpriteGroup(int id) {
        super(id);
    }

    /** A layer's sprite: its depth is the id and the layer key, its density the draw order. */
    public SpriteGroup(Layer layer) {
        super(layer.depth);
        type = layer.depth;
        density = layer.density;
    }

    /**
     * Each call adds one bitmap, and the load state and bounds follow addBitmap.
     */
    public final void addSprite(Bitmap bitmap, int x, int y, int gravity) {
        addBitmap(new BitmapTarget(bitmap, x, y, gravity));
    }
}
