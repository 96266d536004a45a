/*
 * Glide listener that marks each loaded bitmap as baseline density (160 dpi) and leaves failures
 * alone.
 */
package me.zennovex.galaxy.activities;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


final class GlideBitmapListener implements RequestListener<Bitmap> {

    @Override
    public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        resource.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        // Returning false in both callbacks lets Glide carry on and deliver the bitmap or the
        // error to the target as usual.
        return false;
    }

    // not implemented
    @Override
    public final boolean onLoadFailed(GlideException obj, Object obj2, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
