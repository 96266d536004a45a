package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Glide listener that sets each loaded bitmap's density to 160, so it is scaled as a
 * baseline-density image.
 */
final class BitmapDensityListener implements t1.h_2 {

    @Override
    public void e(Object resource, Object model, u1.g_2 target,
                  d1.a_2 dataSource) {
        ((Bitmap)resource).setDensity(160);
    }

    /**
     * Load failures are ignored; the view stays cleared.
     */
    @Override
    public void h(GlideException e, Object model, u1.g_2 target) {

    }
}
