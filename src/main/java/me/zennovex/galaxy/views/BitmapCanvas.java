/*
 * A Canvas that draws into a given bitmap, exposes that bitmap, and answers the four-float
 * clipRect with true without narrowing the clip.
 */
package me.zennovex.galaxy.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;

final class BitmapCanvas extends Canvas {
    public Bitmap bitmap;

    public BitmapCanvas(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return true;
    }
}
