/*
 * Glide listener that marks every successfully loaded resource as a 160 dpi bitmap before it is
 * shown, and leaves failures to Glide's default handling.
 */
package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class BitmapDensityListener implements RequestListener<Object> {

    /**
     * The resource must be a Bitmap or the cast throws; both menu adapters request with asBitmap()
     * before attaching this listener.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                  DataSource dataSource, boolean isFirstResource) {
        ((Bitmap)resource).setDensity(160);
        // Returning false lets Glide go on and set the bitmap into the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Object> target,
                  boolean isFirstResource) {
        return false;
    }
}
