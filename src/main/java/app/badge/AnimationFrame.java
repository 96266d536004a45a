/*
 * Lays out and draws a badge made of a centered square bitmap with a text label below it, drawn
 * over a second drawable sized to the text. setIcons stores the scale and both drawables and then
 * reruns the layout, setText re-fits the label drawable around the new text, and onBoundsChange
 * recomputes every position from the bounds. The bitmap is drawn without a null check, so setIcons
 * must be called before the first draw. The label drawable and the text are drawn only when that
 * drawable is set.
 */
package app.badge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class AnimationFrame extends Drawable {

  private BitmapDrawable bitmapIcon;
  private Drawable icon;

  private String text = "";
  private float scale;

  private final Paint paint;
  private int centerX;
  private int centerY;

  public AnimationFrame() {
    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setFakeBoldText(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  public void setIcons(float scale, BitmapDrawable bitmapIcon, Drawable icon) {
    this.scale = scale;
    this.bitmapIcon = bitmapIcon;
    this.icon = icon;
    // Set the text size before the layout runs, so that measureText inside onBoundsChange uses the
    // new scale.
    paint.setTextSize(10f * scale);
    onBoundsChange(getBounds());
  }

  public void setText(String text) {
    this.text = text;

    // Uses the centers from the last bounds change, so the label box is re-fitted horizontally
    // around the new text width.
    float textWidth = paint.measureText(text);
    if (icon != null) {
      icon.setBounds(
          (int) (centerX - (textWidth / 2) - 2 * scale),
          (int) (centerY - 10 * scale),
          (int) (centerX + (textWidth / 2) + 3 * scale),
          (int) (centerY + 2 * scale));
    }

    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    bitmapIcon.draw(canvas);
    if (icon != null) {
      icon.draw(canvas);
      // The text baseline sits at centerY, which lies 2*scale above the bottom of the label
      // drawable.
      canvas.drawText(text, centerX, centerY, paint);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    centerX = bounds.width() / 2;
    // Without a bitmap the label sits 12*scale below the middle of the bounds.
    centerY = (int) (12 * scale + bounds.height() / 2);
    if (bitmapIcon != null) {
      int width = bounds.width();
      int height = bounds.height();
      // Centers a square of (int)(21*scale) pixels. For example, with 100x100 bounds and a scale
      // of 2, the side is 42 and the bounds become 29..71 on both axes.
      bitmapIcon.setBounds(
          (int) (width / 2f - (int) (21 * scale) / 2f),
          (int) (height / 2f - (int) (21 * scale) / 2f),
          (int) (width / 2f + (int) (21 * scale) / 2f),
          (int) (height / 2f + (int) (21 * scale) / 2f));
      // Puts the text baseline 2*scale below the bitmap's bottom edge. With the numbers above that
      // is (int)(4 + 71) = 75.
      centerY = (int) (2 * scale + (int) (height / 2f + (int) (21 * scale) / 2f));
    }

    if (icon != null) {
      float textWidth = paint.measureText(text);
      icon.setBounds(
          (int) (centerX - (textWidth / 2) - 2 * scale),
          (int) (centerY - 10 * scale),
          (int) (centerX + (textWidth / 2) + 3 * scale),
          (int) (centerY + 2 * scale));
    }
  }
}
