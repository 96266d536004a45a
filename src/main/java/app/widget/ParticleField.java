/*
 * Animates a horizontal gradient band that widens and narrows around x = 0 and, over it, either
 * short random strokes or falling bitmap particles. setGradient builds the background and
 * totalParticles, which serves as the band's full width; init, which needs that background, sets
 * the paint, a 2-pixel starting band and an optional BitmapTarget. Each update, once any bitmap
 * has loaded, first lays out or advances the particles and then steps the band: it grows to half
 * of totalParticles (phase 2), shrinks back to 1 (phase 3), and repeats. draw paints the band,
 * then the strokes or the visible particles.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.ArrayList;
import java.util.Random;

import me.zennovex.galaxy.views.planetview.GradientShaderFactory;

public final class ParticleField {
    /**
     * Static, so every field shares it: particles and strokes live in y from -extent up to 0.
     */
    public static int extent = 500;
    public static float globalScale = 1.0f;
    public int phase;
    private PaintDrawable background;
    public Paint paint;
    public BitmapTarget bitmapTarget;
    public Random random;
    public int totalParticles;
    /**
     * update writes 12 strokes into entries 0 to 47.
     */
    public float[] lineBuffer = new float[180];
    int cellWidth;
    int cellHeight;
    int totalHeight;
    /**
     * Each column index is one horizontal line of up to perColumn particles that share a y; the
     * count is kept even.
     */
    int columns;
    int perColumn;
    /**
     * xs, ys and visible are indexed column * perColumn + slot; counts holds how many slots each
     * column uses.
     */
    int[] xs;
    int[] ys;
    private boolean stopped;
    private boolean initialized = false;
    private float offsetX;
    private float top;
    private float halfWidth;
    private float speed;
    private int baseColor;
    boolean[] visible;
    int[] counts;

    /**
     * Null colours bring four default colours and force the paint colour to 0; null weights bring
     * defaults. The loop reads a weight for every colour, so weights needs at least as many
     * entries as colours.
     */
    public ParticleField(int color, String image, ArrayList colors, ArrayList weights) {
        if (colors == null) {
            colors = new ArrayList();
            colors.add(6447871);
            colors.add(16777215);
            colors.add(16777215);
            colors.add(6447871);
            color = 0;
        }
        if (weights == null) {
            weights = new ArrayList();
            weights.add(0);
            weights.add(50);
            weights.add(0);
            weights.add(50);
        }
        int[] colorValues = new int[colors.size()];
        int[] weightValues = new int[weights.size()];
        colors.size();
        weights.size();
        for (int i = 0; i < colors.size(); i++) {
            colorValues[i] = ((Integer) colors.get(i)).intValue();
            weightValues[i] = ((Integer) weights.get(i)).intValue();
        }
        setGradient(colorValues, weightValues);
        init(color, image);
    }

    /**
     * Unlike the list constructor, null arrays get no defaults here.
     */
    public ParticleField(int[] colors, int[] weights, String image, int color) {
        setGradient(colors, weights);
        init(color, image);
    }

    private void respawn(int column, boolean initial) {
        // On the first layout, column k starts at -extent - (k + 1) * cellHeight + cellHeight / 2;
        // for example, extent 500, cellHeight 40 and column 2 give -600, so the lines enter
        // staggered from above.
        int first = column * this.perColumn;
        int spread = (-extent) - ((column + 1) * this.cellHeight);
        int y = spread + (this.cellHeight / 2);
        if (!initial) {
            // A respawned line restarts at -totalHeight, for example -560 with 14 columns of 40.
            y = ((extent - this.totalHeight) - extent);
        }
        this.counts[column] = 0;
        // Reference x is the first particle of the previous column; column 0 wraps to the last
        // column, whose x is still 0 during the first layout.
        int previous = column > 0 ? this.xs[(column - 1) * this.perColumn] : this.xs[(this.columns - 1) * this.perColumn];
        int current;
        int distance;
        // Pick a position far enough from the neighbouring column's first particle.
        do {
            // x is drawn from [-(W/2), W - W/2) with W = totalParticles - cellWidth, so W must be
            // positive for nextInt. The draw repeats while x lies within cellWidth / 2 of the
            // reference x.
            this.xs[first] = this.random.nextInt(this.totalParticles - this.cellWidth) - ((this.totalParticles - this.cellWidth) / 2);
            current = this.xs[first] + ((this.totalParticles - this.cellWidth) / 2);
            distance = (previous + ((this.totalParticles - this.cellWidth) / 2)) - current;
        } while (Math.abs(distance) <= this.cellWidth / 2);
        this.ys[first] = y;
        this.visible[first] = true;
        this.counts[column]++;
        // A second particle appears on about 20 out of 100 respawns.
        if (this.random.nextInt(100) < 20) {
            int second = first + 1;
            int high = this.totalParticles - this.cellWidth;
            // center is the first particle's position shifted into 0..W. Past the middle, the
            // second particle goes to its left, below center - cellWidth; otherwise it goes at
            // least 2 * cellWidth to its right.
            int center = high / 2 + this.xs[first];
            int low = 0;
            if (center > this.totalParticles >> 1) {
                high = center - this.cellWidth;
                if (high < 0) {
                    low = this.random.nextInt(this.cellWidth >> 1);
                }
            } else {
                low = (this.cellWidth << 1) + center;
                if (low > high) {
                    low = high - this.random.nextInt(this.cellWidth >> 1);
                }
            }
            // Keeps high - low at least 1 so that nextInt gets a positive bound.
            if (low >= high) {
                low = high - 1;
            }
            // Shifted back into the same centred coordinates as xs[first].
            this.xs[second] = this.random.nextInt(high - low) + low - ((this.totalParticles - this.cellWidth) / 2);
            this.ys[second] = this.ys[first];
            this.visible[second] = true;
            this.counts[column]++;
        } else {
            // Hides the second slot so draw and update skip it.
            this.visible[first + 1] = false;
        }
    }

    public final void draw(Canvas canvas) {
        // Without an image, strokes are drawn; with one, only the band is drawn until update has
        // laid out the particles.
        this.background.draw(canvas);
        if (this.bitmapTarget == null) {
            canvas.drawLines(this.lineBuffer, this.paint);
        } else if (this.initialized) {
            for (int i = 0; i < this.xs.length; i++) {
                if (this.visible[i]) {
                    canvas.save();
                    // The BitmapTarget uses gravity 3, centred both ways, so each x and y is a
                    // particle's centre.
                    canvas.translate(this.xs[i], this.ys[i]);
                    this.bitmapTarget.draw(canvas, this.paint);
                    canvas.restore();
                }
            }
        }
    }

    public final void setGradient(int[] colors, int[] weights) {
        int[] opaqueColors = new int[colors.length];
        int total = 0;
        for (int i = 0; i < colors.length; i++) {
            // For a 24-bit RGB value, subtracting 2^24 sets the top byte to 0xFF, making the
            // colour fully opaque.
            opaqueColors[i] = colors[i] - 16777216;
            total += weights[i];
        }
        // With the default weights 0, 50, 0, 50 the total is 100, so totalParticles is 120 at
        // globalScale 1.
        this.totalParticles = (int) (((120 * total) * globalScale) / 100.0f);
        float[] positions = new float[weights.length];
        float previous = 0.0f;
        for (int i = 0; i < weights.length; i++) {
            float position = ((float) weights[i] / total) + previous;
            // The default weights give stops 0, 0.5, 0.49999 and 1. Each even stop after the first
            // sits just before its predecessor, which makes a near-hard colour edge.
            positions[i] = (i > 0 && i % 2 == 0 ? -1.0E-5f : 0.0f) + position;
            previous = position > 1.0f ? 1.0f : position;
        }
        GradientShaderFactory gradientShaderFactory = new GradientShaderFactory(opaqueColors, positions);
        this.background = new PaintDrawable();
        this.background.setShape(new RectShape());
        this.background.setShaderFactory(gradientShaderFactory);
    }

    /**
     * setGradient must run first, because this method sets bounds on the background that
     * setGradient creates.
     */
    public final void init(int color, String image) {
        this.phase = 1;
        this.initialized = false;
        this.random = new Random(System.currentTimeMillis());
        this.baseColor = color - 16777216;
        this.paint = new Paint();
        this.paint.setColor(this.baseColor);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(2.0f);
        this.offsetX = -1.0f;
        this.top = -extent;
        this.halfWidth = 1.0f;
        this.speed = 2.0f * globalScale;
        // The band starts 2 pixels wide, from x -1 to 1, and spans y from -extent to 0.
        this.background.setBounds(-1, (int) this.top, 1, 0);
        if (image != null) {
            this.bitmapTarget = new BitmapTarget(0, 0, 3, image);
            this.bitmapTarget.setScale(globalScale);
        }
    }

    public final void update() {
        if (this.bitmapTarget != null) {
            // Until the image loads, the band does not animate either.
            if (this.bitmapTarget.bitmap == null) {
                return;
            }
            if (!this.initialized) {
                this.stopped = false;
                this.bitmapTarget.setScale(globalScale);
                this.cellWidth = (int) this.bitmapTarget.dest.width();
                this.cellHeight = (int) this.bitmapTarget.dest.height();
                this.perColumn = 2;
                // For example, extent 500 and cellHeight 40 give 13 columns, raised to 14, so
                // totalHeight is 560.
                this.columns = (extent / this.cellHeight) + 1;
                if (this.columns % 2 > 0) {
                    this.columns++;
                }
                this.totalHeight = this.columns * this.cellHeight;
                this.xs = new int[this.columns * this.perColumn];
                this.ys = new int[this.columns * this.perColumn];
                this.counts = new int[this.columns];
                this.visible = new boolean[this.columns * this.perColumn];
                for (int i = 0; i < this.columns; i++) {
                    respawn(i, true);
                }
                this.initialized = true;
            } else {
                // Once the band is shrinking and narrower than two thirds of totalParticles (below
                // 80 for 120), no column respawns and the remaining particles fall away.
                if (this.phase == 2 && this.halfWidth * 2.0f < this.totalParticles * 2 / 3) {
                    this.stopped = true;
                }
                for (int column = 0; column < this.columns; column++) {
                    boolean passed = false;
                    for (int slot = 0; slot < this.perColumn; slot++) {
                        int index = (this.perColumn * column) + slot;
                        if (this.visible[index]) {
                            // Moves 18 per update whatever globalScale is.
                            int y = this.ys[index] + 18;
                            this.ys[index] = y;
                            if (y > 0) {
                                passed = true;
                            }
                        }
                    }
                    // As soon as any particle of a column passes y 0, the whole column respawns,
                    // including its other slot.
                    if (passed && !this.stopped) {
                        respawn(column, false);
                    }
                }
            }
        }
        // offsetX mirrors halfWidth, so the band stays centred. With totalParticles 120 and speed
        // 2, it grows until halfWidth reaches 60, snaps to exactly 60 and reverses, then shrinks
        // until offsetX is back at -1.
        if (this.totalParticles / 2 > this.halfWidth && this.speed > 0.0f) {
            this.offsetX -= this.speed;
            this.halfWidth += this.speed;
        } else if (this.totalParticles / 2 <= this.halfWidth && this.speed > 0.0f) {
            this.offsetX = -(this.totalParticles / 2);
            this.halfWidth = this.totalParticles / 2;
            this.speed = -this.speed;
            this.phase = 2;
        } else if (this.offsetX < -1.0f && this.speed < 0.0f) {
            this.offsetX -= this.speed;
            this.halfWidth += this.speed;
        } else if (this.offsetX >= -1.0f && this.speed < 0.0f) {
            this.offsetX = -1.0f;
            this.halfWidth = 1.0f;
            this.speed = -this.speed;
            this.phase = 3;
        }
        this.background.setBounds((int) this.offsetX, (int) this.top, (int) this.halfWidth, 0);
        // Short vertical strokes at random places inside the current band.
        for (int i = 0; i < 45; i += 4) {
            try {
                // x falls within the band, y within the field, and each stroke is 5 * globalScale
                // long. A failure returns early and leaves the remaining entries from the previous
                // update.
                int x = (int) this.halfWidth > 0 ? this.random.nextInt((int) this.halfWidth * 2) - (((int) this.halfWidth * 2) / 2) : 0;
                int y = extent > 0 ? this.random.nextInt(extent) - extent : 0;
                this.lineBuffer[i] = x;
                this.lineBuffer[i + 1] = y;
                this.lineBuffer[i + 2] = x;
                this.lineBuffer[i + 3] = y + (5.0f * globalScale);
            } catch (Exception e) {
                return;
            }
        }
    }
}
