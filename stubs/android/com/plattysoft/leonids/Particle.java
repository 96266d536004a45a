package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Stand-in for the unserved LeonidsLib (com.plattysoft.leonids): one particle. The one-letter
 * fields are the ones the project's copied initializers and modifier set: d scale, e alpha
 * (0..255), f initial rotation, g rotation speed (degrees a second), h/i speed and j/k
 * acceleration (pixels a millisecond, and a millisecond squared).
 */
public class Particle {
    public float d = 1f;
    public int e = 255;
    public float f;
    public float g;
    public float h;
    public float i;
    public float j;
    public float k;

    float startX;
    float startY;
    float x;
    float y;
    float rotation;
    long startTime;
    long timeToLive;
    final Bitmap bitmap;
    private final Matrix matrix = new Matrix();

    public Particle(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void start(long timeToLive, float x, float y, long startTime) {
        this.timeToLive = timeToLive;
        this.startX = x;
        this.startY = y;
        this.x = x;
        this.y = y;
        this.startTime = startTime;
    }

    /** Moves the particle to its place at the given time; false once its life is over. */
    boolean update(long now) {
        long t = now - startTime;
        if (t > timeToLive) {
            return false;
        }
        x = startX + h * t + j * t * t / 2;
        y = startY + i * t + k * t * t / 2;
        rotation = f + g * t / 1000f;
        return true;
    }

    void draw(Canvas canvas, Paint paint) {
        int w = bitmap.getWidth() / 2;
        int hh = bitmap.getHeight() / 2;
        matrix.reset();
        matrix.postRotate(rotation, w, hh);
        matrix.postScale(d, d, w, hh);
        matrix.postTranslate(x - w, y - hh);
        paint.setAlpha(e);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
