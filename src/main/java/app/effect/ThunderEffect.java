/*
 * Shades the view and tiles clouds along its top. Each tick checks the clock; when a flash is due,
 * it opens a 150 ms window in which the shade is left out and the bolt and border are drawn, then
 * schedules the next flash.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

import me.zennovex.galaxy.views.planetview.PlanetView;

/**
 * Weather 5: dark clouds over the planet and, every few seconds, a lightning bolt with a flash
 * along the border of the view.
 */
public final class ThunderEffect extends OverlayEffect {
    private final Bitmap border;
    private final Bitmap mid;
    private final Bitmap cloud;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shade = new Paint();
    private final RectF dest = new RectF();
    private final Random random = new Random();
    long nextFlash;
    long flashEnd;
    private float boltX;

    public ThunderEffect(Bitmap border, Bitmap mid, Bitmap cloud, PlanetView planetView) {
        super(planetView);
        this.border = border;
        this.mid = mid;
        this.cloud = cloud;
        // Black at alpha 0x50 (80 of 255), laid over the whole view between flashes.
        shade.setColor(0x50000000);
    }

    @Override
    public void start() {
        super.start();
        // Makes the first tick after start flash at once.
        nextFlash = System.currentTimeMillis();
    }

    boolean isFlashing() {
        return System.currentTimeMillis() < flashEnd;
    }

    @Override
    public void drawUnder(Canvas canvas) {
        if (!isFlashing()) {
            canvas.drawRect(0, 0, width, height, shade);
        }
    }

    @Override
    public void drawOver(Canvas canvas) {
        if (isFlashing()) {
            if (mid != null) {
                float w = mid.getWidth() * scale;
                // The bolt is centred on boltX and hangs from the top edge.
                dest.set(boltX - w / 2, 0, boltX + w / 2, mid.getHeight() * scale);
                canvas.drawBitmap(mid, null, dest, paint);
            }
            if (border != null) {
                dest.set(0, 0, width, height);
                canvas.drawBitmap(border, null, dest, paint);
            }
        }
        if (cloud != null && width > 0) {
            float w = cloud.getWidth() * scale;
            // Clouds are drawn with or without a flash; e.g. width 1080 and a 400 px cloud at
            // scale 1.5 give tiles at 0 and 600, the last overhanging the edge.
            for (float x = 0; x < width; x += w) {
                dest.set(x, 0, x + w, cloud.getHeight() * scale);
                canvas.drawBitmap(cloud, null, dest, paint);
            }
        }
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        if (now >= nextFlash) {
            flashEnd = now + 150;
            // The next flash comes 2000 to 5999 ms later, since nextInt(4000) gives 0 to 3999;
            // boltX falls in [0, width).
            nextFlash = now + 2000 + random.nextInt(4000);
            boltX = width > 0 ? random.nextInt(width) : 0;
        }
    }
}
