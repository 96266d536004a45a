package sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import app.config.Layer;
import app.widget.BitmapTarget;

/**
 * A frame animation: each bitmap not in extras is one frame, shown for its delay (200 ms by
 * default); holds, when given, is the order of the frames. The extras show on every frame. Loop
 * mode 1 plays once and stops on the last frame (play state 2); other modes loop.
 */
public class FrameSprite extends AnimatedPlanetObject {
    public int loopMode;
    public int[] delays;
    public int[] holds;
    public ArrayList extras = new ArrayList();
    public int playState;
    private int step;
    private long stepStart;

    public FrameSprite() {
    }

    public FrameSprite(int id) {
        super(id);
    }

    /** A layer's sprite: its depth is the id and the layer key, its density the draw order. */
    public FrameSprite(Layer layer) {
        super(layer.depth);
        type = layer.depth;
        density = layer.density;
    }

    public final void addFrame(Bitmap bitmap, int x, int y, int gravity) {
        addBitmap(new BitmapTarget(bitmap, x, y, gravity));
    }

    @Override
    public final void start() {
        playState = 1;
        step = 0;
        stepStart = System.currentTimeMillis();
    }

    @Override
    public final void reset() {
        // A reset always restarts from step 0 and playing.
        start();
    }

    private int stepCount() {
        // A non-empty holds sets the step count. Otherwise there is one step per bitmap not in
        // extras.
        return holds != null && holds.length > 0 ? holds.length : bitmaps.size() - extras.size();
    }

    private BitmapTarget frame() {
        int frames = bitmaps.size() - extras.size();
        if (frames <= 0) {
            return null;
        }
        // Example: with holds {2, -1} and 3 frames, step 0 shows frame 2 and step 1 shows frame 1,
        // since negatives use their absolute value.
        int index = holds != null && holds.length > 0 ? Math.abs(holds[step % holds.length]) % frames : step % frames;
        for (int n = 0; n < bitmaps.size(); n++) {
            Object target = bitmaps.get(n);
            // Counts only bitmaps that are not extras, in the order they were added.
            if (!extras.contains(target) && index-- == 0) {
                return (BitmapTarget) target;
            }
        }
        return null;
    }

    @Override
    public final void tick() {
        int steps = stepCount();
        // When not playing or when there is nothing to step, the current frame stays.
        if (playState != 1 || steps <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Delays cycle when shorter than the steps. Example: {100, 300} gives 100, 300, 100 ms and
        // so on.
        int delay = delays != null && delays.length > 0 ? delays[step % delays.length] : 200;
        if (now - stepStart < delay) {
            return;
        }
        // stepStart is reset to now rather than moved on by the delay, so a late tick pushes all
        // later frames back.
        stepStart = now;
        if (step + 1 < steps) {
            step++;
        } else if (loopMode == 1) {
            playState = 2;
        } else {
            step = 0;
        }
    }

    @Override
    protected final void drawBitmaps(Canvas canvas) {
        // Extras are drawn first, so the current frame draws over them.
        for (int n = 0; n < extras.size(); n++) {
            ((BitmapTarget) extras.get(n)).draw(canvas, paint);
        }
        BitmapTarget frame = frame();
        if (frame != null) {
            frame.draw(canvas, paint);
        }
    }
}
