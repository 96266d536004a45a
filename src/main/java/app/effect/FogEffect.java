/*
 * Tiles two bitmaps along the bottom edge of the view at the overlay scale. Each tick slides both
 * a little further right, the front layer faster than the back.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import me.zennovex.galaxy.views.planetview.PlanetView;

/**
 * Weather 4: two fog layers drifting sideways, one behind the planet's items and one in front.
 */
public final class FogEffect extends OverlayEffect {
    private final Bitmap back;
    private final Bitmap front;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dest = new RectF();
    float backShift;
    float frontShift;

    public FogEffect(Bitmap back, Bitmap front, PlanetView planetView) {
        super(planetView);
        this.back = back;
        this.front = front;
    }

    private void drawTiled(Canvas canvas, Bitmap bitmap, float shift) {
        // Nothing is drawn until resize has given a width.
        if (bitmap == null || width == 0) {
            return;
        }
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // The first tile starts in (-w, 0], so no gap opens at the left edge as the shift grows;
        // e.g. w=300, shift=450: tiles at -150, 150 and 450 cover a view 720 wide.
        for (float x = shift % w - w; x < width; x += w) {
            dest.set(x, height - h, x + w, height);
            canvas.drawBitmap(bitmap, null, dest, paint);
        }
    }

    @Override
    public void drawUnder(Canvas canvas) {
        drawTiled(canvas, back, backShift);
    }

    @Override
    public void drawOver(Canvas canvas) {
        drawTiled(canvas, front, frontShift);
    }

    @Override
    public void tick() {
        backShift += 0.3f * scale;
        frontShift += 0.7f * scale;
    }
}
