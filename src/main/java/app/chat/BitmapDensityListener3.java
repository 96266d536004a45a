/*
 * Marks each loaded bitmap with a density of 160, the Android baseline density, and ignores load
 * failures.
 */
package app.chat;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;

final class BitmapDensityListener3 implements t1.h_2
{
	@Override
	public void e(Object resource, Object model, u1.g_2 target, d1.a_2 dataSource) {
		((Bitmap)resource).setDensity(160);
	}

	@Override
	public void h(GlideException e, Object model, u1.g_2 target) {
	}
};
