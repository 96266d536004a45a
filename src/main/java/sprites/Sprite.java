/*
 * Keeps a sprite's bitmap targets, load state, bounds and listeners in step. addBitmap adds the
 * sprite to the actions of any target still loading. onBitmapReady checks whether every target has
 * loaded; if so, the sprite remeasures and notifies its own callbacks. measure rebuilds bounds
 * from the targets' dest rects plus the scaled offset, and it runs after each change to bitmaps,
 * scale or offset. draw translates by the same scaled offset, so drawing and bounds agree.
 */
package sprites;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import app.callback.BitmapCallback;
import app.widget.BitmapTarget;

/**
 * Bitmaps drawn together at an offset, in unscaled units times the scale. State 2 means every
 * bitmap has loaded; the callbacks are then told.
 */
public class Sprite implements BitmapCallback {
    public int id;
    // The layer key: -1 and 1 are the avatar's level parts.
    public int type;
    /**
     * 0 before any bitmap is added, 1 while some target is loading, 2 once all targets have
     * loaded.
     */
    public int state;
    public boolean active = true;
    public boolean visible = true;
    // Draw order among an element's children.
    public float density;
    public float scale = 1f;
    public float offsetX;
    public float offsetY;
    public RectF bounds = new RectF();
    public ArrayList bitmaps = new ArrayList();
    public ArrayList<BitmapCallback> callbacks = new ArrayList<>();
    /**
     * This is the same list object as callbacks, so adding through either name shows up in both.
     */
    public ArrayList<BitmapCallback> bitmapCallbacks = callbacks;
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public Sprite() {
    }

    public Sprite(int id) {
        this.id = id;
    }

    public final void addBitmap(BitmapTarget target) {
        bitmaps.add(target);
        target.setScale(scale);
        // A target still loading takes this sprite as a listener and sets state to 1, even from 2.
        // A loaded target only raises state 0 to 2, so a sprite still waiting on another target
        // stays at 1.
        if (target.loadState != 2) {
            target.actions.add(this);
            state = 1;
        } else if (state == 0) {
            state = 2;
        }
        measure();
    }

    public final void addChild(BitmapTarget target) {
        addBitmap(target);
    }

    public final void addCallback(BitmapCallback callback) {
        // Duplicates are ignored, so each listener hears one notice per ready event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void attach(BitmapCallback callback) {
        addCallback(callback);
    }

    @Override
    public void onBitmapReady() {
        // Any target still loading ends the check, and the sprite stays in state 1 until a later
        // call finds all targets loaded.
        for (int n = 0; n < bitmaps.size(); n++) {
            if (((BitmapTarget) bitmaps.get(n)).loadState != 2) {
                return;
            }
        }
        state = 2;
        measure();
        // Callbacks are notified from a copy of the list, so a callback that changes the listeners
        // does not disturb the loop.
        ArrayList<BitmapCallback> waiting = new ArrayList<>(callbacks);
        for (BitmapCallback callback : waiting) {
            callback.onBitmapReady();
        }
    }

    public void rescale(float scale) {
        this.scale = scale;
        for (int n = 0; n < bitmaps.size(); n++) {
            BitmapTarget target = (BitmapTarget) bitmaps.get(n);
            target.setScale(scale);
            // A target without a bitmap only takes the new scale; updateRect is skipped for it.
            if (target.bitmap != null) {
                target.updateRect();
            }
        }
        measure();
    }

    public final void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        measure();
    }

    public final void setPosition(float x, float y) {
        setOffset(x, y);
    }

    public final float getX() {
        return offsetX;
    }

    public final float getY() {
        return offsetY;
    }

    public void measure() {
        // Bounds take the first target's dest, then the union with the rest. A target whose dest
        // is empty is replaced by the next one instead of joined. For example, an offset of (10,
        // 5) at scale 2 shifts the result by (20, 10). With no bitmaps, the bounds are just a
        // point at the scaled offset.
        bounds.setEmpty();
        for (int n = 0; n < bitmaps.size(); n++) {
            BitmapTarget target = (BitmapTarget) bitmaps.get(n);
            if (bounds.isEmpty()) {
                bounds.set(target.dest);
            } else {
                bounds.union(target.dest);
            }
        }
        bounds.offset(offsetX * scale, offsetY * scale);
    }

    public final void update() {
        measure();
    }

    public void reset() {
    }

    public void draw(Canvas canvas) {
        // An invisible sprite draws nothing. The active flag is not checked here.
        if (!visible) {
            return;
        }
        // save and restore keep the translation from reaching later draws on the same canvas.
        canvas.save();
        canvas.translate(offsetX * scale, offsetY * scale);
        drawBitmaps(canvas);
        canvas.restore();
    }

    /**
     * Draws every target in list order with the shared paint. Subclasses override this to choose
     * which targets show.
     */
    protected void drawBitmaps(Canvas canvas) {
        for (int n = 0; n < bitmaps.size(); n++) {
            ((BitmapTarget) bitmaps.get(n)).draw(canvas, paint);
        }
    }
}
