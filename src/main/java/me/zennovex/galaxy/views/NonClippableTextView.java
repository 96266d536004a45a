/*
 * A text view that, once an offscreen bitmap exists, draws its text into a BitmapCanvas whose
 * float clipRect never narrows the clip, then copies that bitmap onto the real canvas at the
 * origin. onSizeChanged keeps the bitmap matching the view size. Until allocation succeeds, or
 * after it fails, drawing goes straight to the given canvas.
 */
package me.zennovex.galaxy.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NonClippableTextView extends AppCompatTextView {
    private BitmapCanvas canvas;

    public NonClippableTextView(Context context, AttributeSet attr) {
        super(context, attr);
        canvas = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.canvas != null) {
            // The bitmap is cleared each frame so text from the previous frame does not show
            // through.
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            super.onDraw(this.canvas);
            canvas.drawBitmap(this.canvas.bitmap, 0, 0, null);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if (newWidth != oldWidth || newHeight != oldHeight) {
            // Zero or negative sizes keep whatever bitmap already exists.
            if (newWidth > 0 && newHeight > 0) {
                if (canvas != null && canvas.bitmap != null) canvas.bitmap.recycle();
                try {
                    final Bitmap image = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

                    if (image != null) {
                        canvas = new BitmapCanvas(image);
                    }
                } catch (Throwable t) {
                    if (canvas != null && canvas.bitmap != null) canvas.bitmap.recycle();
                    canvas = null;
                }
            }
        }

        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }
}
