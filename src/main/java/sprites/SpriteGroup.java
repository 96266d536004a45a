package sprites;

import android.graphics.Bitmap;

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

    public final void addSprite(Bitmap bitmap, int x, int y, int gravity) {
        addBitmap(new BitmapTarget(bitmap, x, y, gravity));
    }
}
