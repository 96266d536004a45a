/*
 * Implements t1.h_2 with one method that sets the given resource, cast to Bitmap, to 160 dpi and
 * another that does nothing.
 */
package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

final class BitmapDensityRequestListener implements t1.h_2 {

    @Override
    public void e(Object resource, Object model, u1.g_2 target,
                  d1.a_2 dataSource) {
        ((Bitmap)resource).setDensity(160);
    }

    @Override
    public void h(GlideException e, Object model, u1.g_2 target) {

    }
}
