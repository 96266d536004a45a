/*
 * Checks where BitmapTarget loads an image from and the rectangle it draws into, which follows the
 * gravity bits and the scale.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapTargetTest {

    @Test
    public void bundledImagesComeFromTheAssetsAndOthersFromTheServer() {
        assertEquals("file:///android_asset/hb/7_.png", new BitmapTarget(0, 0, 33, "hb/7_").getPath());
        // The two bundled names that lacked their trailing underscore.
        assertEquals("file:///android_asset/hb/9911_.png", new BitmapTarget(0, 0, 33, "hb/9911_").getPath());
        assertEquals("file:///android_asset/hb/b178_.png", new BitmapTarget(0, 0, 33, "hb/b178_").getPath());
        // A name without a directory goes to the server's server_pics folder. A .png suffix is
        // appended here and to the asset URL below, but the .jpg URL is kept as given.
        assertEquals("https://images.example/server_pics/111_.png", new BitmapTarget(0, 0, 33, "111_").getPath());
        assertEquals("file:///android_asset/aura/0_2_.png", new BitmapTarget(0, 0, 33, "file:///android_asset/aura/0_2_").getPath());
        assertEquals("https://x.example/a.jpg", new BitmapTarget(0, 0, 33, "https://x.example/a.jpg").getPath());
    }

    @Test
    public void gravityPlacesTheBitmapAroundItsPointWithYUp() {
        // Dest uses y pointing up, so the point's y of 10 becomes -10. With this 100 by 40 bitmap,
        // gravity 33 spans x 150..250 and y -50..-10, and gravity 10 spans x 100..200 and y
        // -30..10.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        // 33 = centred horizontally (1) and standing on the point (32).
        assertEquals(new RectF(150, -50, 250, -10), new BitmapTarget(bitmap, 200, 10, 33).dest);
        // 2 | 8: right-aligned and centred vertically.
        assertEquals(new RectF(100, -30, 200, 10), new BitmapTarget(bitmap, 200, 10, 10).dest);
        BitmapTarget scaled = new BitmapTarget(bitmap, 200, 10, 33);
        // Scale 2 doubles the whole rectangle, anchor included: 150..250 by -50..-10 becomes
        // 300..500 by -100..-20, so the bitmap does not grow around (200, -10).
        scaled.setScale(2f);
        assertEquals(new RectF(300, -100, 500, -20), scaled.dest);
    }
}
