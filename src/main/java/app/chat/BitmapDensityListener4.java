/*
 * Sets a density of 160 on the Bitmap handed to the success callback e; the failure callback h
 * does nothing.
 */
package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

final class BitmapDensityListener4 implements t1.h_2 {
	@Override
	public void e(Object file, Object model, u1.g_2 target, d1.a_2 what) {
		((Bitmap) file).setDensity(160);

	}

	@Override
	public void h(GlideException e, Object model, u1.g_2 target) {
	}
}
