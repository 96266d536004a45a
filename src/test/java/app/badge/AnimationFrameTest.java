/*
 * Checks under Robolectric that AnimationFrame centres a square icon in bounds wider than they are
 * tall, and that the icon keeps its own 21-pixel size instead of stretching.
 */
package app.badge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimationFrameTest {

    @Test
    public void iconIsCentredInWideBounds() {
        AnimationFrame frame = new AnimationFrame();
        BitmapDrawable icon = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888));
        frame.setIcons(1f, icon, null);
        // The expected left is (100 − 21) / 2 = 39 and the top is (40 − 21) / 2 = 9, rounded down.
        // Adding 21 to each gives 60 and 30.
        frame.setBounds(0, 0, 100, 40);
        // A 21-pixel icon around (50, 20).
        assertEquals(new Rect(39, 9, 60, 30), icon.getBounds());
    }
}
