package me.zennovex.galaxy.activities;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.GlideException;

import imageload.LoadListener;
import sources.DataOrigin;
import targets.ImageTarget;

/**
 * Sets each loaded bitmap to the default density so it is drawn without density scaling.
 */
final class GlideBitmapListener implements LoadListener {

    @Override
    public final void onReady(Object obj, Object obj2, ImageTarget target, DataOrigin dataSource) {
        // Assumes the loaded resource is a Bitmap.
        Bitmap resource = (Bitmap) obj;
        resource.setDensity(DisplayMetrics.DENSITY_DEFAULT);
    }

    // not implemented
    @Override
    public final void onFailed(GlideException obj, Object obj2, ImageTarget target) { }
}
