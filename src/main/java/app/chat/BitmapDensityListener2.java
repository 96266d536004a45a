/*
 * Casts each resource passed to e to a Bitmap and sets its density to 160; h ignores failures.
 */
package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

final class BitmapDensityListener2 implements t1.h_2 {
	
	public final void e(Object resource, Object model, u1.g_2 target, d1.a_2 dataSource) {
		((Bitmap) resource).setDensity(160);
	}

	public final void h(GlideException e, Object model, u1.g_2 target) {
	}
	
}
