/*
 * Forces a delivered bitmap's density to the platform default, while the failure callback ignores
 * errors.
 */
package browser.ui

import android.graphics.Bitmap
import android.util.DisplayMetrics
import com.bumptech.glide.load.engine.GlideException

class BitmapDensityListener internal constructor() : t1.h_2 {
    override fun h(glideException: GlideException?, model: Any, target: u1.g_2) {
    }

    override fun e(bitmap: Any?, model: Any, target: u1.g_2, dataSource: d1.a_2) {
        (bitmap as Bitmap).setDensity(DisplayMetrics.DENSITY_DEFAULT)
    }
}
