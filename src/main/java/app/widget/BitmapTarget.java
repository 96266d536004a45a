/*
 * A Glide target that holds one bitmap and the rectangle it is drawn into. The path constructor
 * resolves a source name to an asset or server path and starts in loadState 3. onResourceReady
 * stores the bitmap, sets state 2, computes dest through updateRect, then runs and clears the
 * queued BitmapCallback actions; onLoadFailed sets state 4. The bitmap constructor is ready at
 * once. draw scales bounds into dest, and moveBy and setScale adjust dest afterwards.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.callback.BitmapCallback;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public final class BitmapTarget extends CustomTarget<Bitmap> {
    /**
     * Each entry is compared with equals against the whole source, so a name must match exactly,
     * folder and trailing underscore included. The constructor's loop bound of 146 equals this
     * array's length, so adding an entry means raising that bound too.
     */
    public static final String[] imagePaths = new String[]{"hb/7_", "hb/8_", "hb/10_", "hb/11_", "hb/22_", "hb/45_", "hb/52_", "hb/53_", "hb/54_", "hb/56_", "hb/61_", "hb/64_", "hb/65_", "hb/66_", "hb/69_", "hb/72_", "hb/75_", "hb/77_", "hb/79_", "hb/86_", "hb/94_", "hb/206_", "hb/423_", "hb/437_", "hb/502_", "hb/701_", "hb/702_", "hb/1309_", "hb/1401_", "hb/1402_", "hb/1933_", "hb/2805_", "hb/2807_", "hb/3005_", "hb/3435_", "hb/3442_", "hb/3604_", "hb/3622_", "hb/3826_", "hb/4302_", "hb/4347_", "hb/4421_", "hb/5008_", "hb/5058_", "hb/5301_", "hb/5507_", "hb/5510_", "hb/5626_", "hb/5703_", "hb/5727_", "hb/5813_", "hb/5904_", "hb/6024_", "hb/6103_", "hb/6105_", "hb/6527_", "hb/6833_", "hb/6839_", "hb/6840_", "hb/6909_", "hb/6952_", "hb/7114_", "hb/7118_", "hb/7237_", "hb/7322_", "hb/7703_", "hb/7715_", "hb/7812_", "hb/7813_", "hb/7907_", "hb/8021_", "hb/8318_", "hb/8704_", "hb/8903_", "hb/9202_", "hb/9510_", "hb/9511_", "hb/9602_", "hb/9607_", "hb/9704_", "hb/9809_", "hb/9811_", "hb/9909_", "hb/9911_", "hb/b52_", "hb/b53_", "hb/b55_", "hb/b56_", "hb/b57_", "hb/b58_", "hb/b59_", "hb/b60_", "hb/b61_", "hb/b62_", "hb/b101_", "hb/b102_", "hb/b104_", "hb/b108_", "hb/b109_", "hb/b110_", "hb/b111_", "hb/b112_", "hb/b113_", "hb/b115_", "hb/b117_", "hb/b118_", "hb/b119_", "hb/b123_", "hb/b124_", "hb/b128_", "hb/b129_", "hb/b132_", "hb/b133_", "hb/b135_", "hb/b136_", "hb/b139_", "hb/b140_", "hb/b141_", "hb/b142_", "hb/b143_", "hb/b145_", "hb/b146_", "hb/b147_", "hb/b148_", "hb/b149_", "hb/b150_", "hb/b151_", "hb/b163_", "hb/b164_", "hb/b166_", "hb/b167_", "hb/b169_", "hb/b170_", "hb/b171_", "hb/b172_", "hb/b173_", "hb/b174_", "hb/b175_", "hb/b176_", "hb/b177_", "hb/b178_", "aura/0_1_", "aura/0_2_", "aura/0_3_", "aura/0_4_", "aura/0_5_"};
    /**
     * Source rectangle (0, 0, width, height) of the bitmap; updateRect also uses it as the drawn
     * size.
     */
    public Rect bounds;
    /**
     * Together with forcedWidth, overrides the drawn size, but only when both are nonzero.
     */
    public int forcedHeight;
    public Bitmap bitmap;
    /**
     * Anchor point; posY holds the caller's y negated, so a positive y places the anchor above the
     * origin on a canvas whose y grows downward.
     */
    public int posX;
    public int posY;
    /**
     * Scaled rectangle on the canvas; it stays empty until the bitmap arrives.
     */
    public RectF dest;
    /**
     * Unscaled rectangle sized by the bitmap's own bounds, even when a forced size is set.
     */
    public Rect screenRect;
    /**
     * 3 while waiting for the load, 2 once a bitmap is set, 4 after a failed load.
     */
    public int loadState;
    public float scale = 1.0f;
    /**
     * 33 is bits 32 and 1: centred horizontally and bottom-aligned.
     */
    public int gravity = 33;
    /**
     * Run once when the bitmap arrives, then cleared.
     */
    public ArrayList actions = new ArrayList();
    public int forcedWidth;
    private String path;

    public BitmapTarget(int x, int y, int gravity, String source) {
        String prefix;
        String resolved = source;
        // Asset URLs are kept as given, with .png appended if it is missing.
        if (source.startsWith("file:///android_asset")) {
            resolved = source;
            if (!source.endsWith(".png")) {
                resolved = source + ".png";
            }
        } else if (!source.startsWith("http://") && !source.startsWith("https://")) {
            // Images bundled with the app are read from the assets, all others from the server.
            int index = 0;
            // The prefix is reset to the server form on each pass and switches to the asset prefix
            // only on an exact match.
            while (true) {
                prefix = "https://images.example/server_pics/";
                if (index >= 146) {
                    break;
                } else if (imagePaths[index].equals(source)) {
                    prefix = "file:///android_asset/";
                    break;
                } else {
                    index++;
                }
            }
            // For example, "hb/7_" matches an entry and becomes the asset prefix plus "hb/7_.png".
            String full = prefix + source;
            resolved = full;
            if (!full.endsWith(".png")) {
                resolved = full + ".png";
            }
        }
        // http and https sources reach this point unchanged, with no .png appended.
        this.path = resolved;
        this.posX = x;
        this.posY = -y;
        this.bounds = new Rect(0, 0, 0, 0);
        this.dest = new RectF();
        this.screenRect = new Rect();
        this.gravity = gravity;
        this.loadState = 3;
    }

    /**
     * The bitmap is known here, so bounds and dest are computed at once and loadState starts at 2;
     * actions are never run by this constructor.
     */
    public BitmapTarget(Bitmap bitmap, int x, int y, int gravity) {
        this.bitmap = bitmap;
        this.bounds = new Rect();
        this.dest = new RectF();
        this.screenRect = new Rect();
        this.posX = x;
        this.posY = -y;
        this.bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.gravity = gravity;
        updateRect();
        this.loadState = 2;
    }

    public final void draw(Canvas canvas, Paint paint) {
        // The bitmap is null before the load completes and after a failure, so nothing is drawn
        // then.
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, this.bounds, this.dest, paint);
        }
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // Queued actions stay in the list and are not called.
        this.loadState = 4;
        this.bitmap = null;
    }

    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        this.bitmap = obj;
        this.loadState = 2;
        // bounds must be set before updateRect, which takes the size from it.
        this.bounds.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        updateRect();
        // If a callback throws a NullPointerException, the callbacks after it are skipped and the
        // list is left uncleared.
        try {
            for (BitmapCallback callback : (ArrayList<BitmapCallback>) this.actions) {
                callback.onBitmapReady();
            }
            this.actions.clear();
        } catch (NullPointerException e) {
        }
    }

    // Gravity bits: 1 centers and 8 right-aligns horizontally, 2 centers and 32 bottom-aligns vertically.
    public final void updateRect() {
        // Worked example: bounds 40x20, posX 100, posY -50, gravity 33, scale 2 give left 80 and
        // top -70, dest (160, -140, 240, -100) and screenRect (80, -70, 120, -50). width / 2 is
        // integer division, so an odd width of 41 shifts the left edge by only 20. Bits 4 and 16
        // keep the anchor as the edge, the same as when no bit is set.
        this.dest.setEmpty();
        int width = this.bounds.right;
        int height = this.bounds.bottom;
        if (!(this.forcedWidth == 0 || this.forcedHeight == 0)) {
            width = this.forcedWidth;
            height = this.forcedHeight;
        }
        float left = this.posX;
        float top = this.posY;
        if ((this.gravity & 1) != 0) {
            left = this.posX - width / 2;
        } else if ((this.gravity & 8) != 0) {
            left = this.posX - width;
        } else if ((this.gravity & 4) != 0) {
            left = this.posX;
        }
        if ((this.gravity & 2) != 0) {
            top = this.posY - height / 2;
        } else if ((this.gravity & 32) != 0) {
            top = this.posY - height;
        } else if ((this.gravity & 16) != 0) {
            top = this.posY;
        }
        this.dest.set(this.scale * left, this.scale * top, this.scale * (left + width), this.scale * (top + height));
        // Unlike dest, this rectangle is neither scaled nor sized by forcedWidth or forcedHeight.
        this.screenRect.set((int) left, (int) top, this.bounds.right + ((int) left), this.bounds.bottom + ((int) top));
    }

    public final void moveBy(int dy) {
        // Recomputing from the anchor first keeps repeated calls from adding up offsets.
        updateRect();
        this.dest.offset(0.0f, dy);
        // dy is in scaled units: with dy 10 and scale 2, dest moves 10 and screenRect moves 5,
        // truncated to an int.
        this.screenRect.offset(0, (int) (dy / this.scale));
    }

    public final void setScale(float f) {
        float previous = this.scale;
        this.scale = f;
        // Each edge is multiplied by the ratio of new to old scale; for example, a left edge of
        // 160 at scale 2 becomes 80 after setScale(1). screenRect is left unchanged.
        this.dest.set((this.dest.left * this.scale) / previous, (this.dest.top * this.scale) / previous, (this.dest.right * this.scale) / previous, (this.dest.bottom * this.scale) / previous);
    }
}
