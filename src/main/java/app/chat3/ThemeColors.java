/*
 * Resolves the colorPrimary attribute of a context's theme into an ARGB int, reusing one static
 * TypedValue across calls. Inline integer data is returned directly, a string-typed value is
 * looked up as a colour resource, and a failed resolve, any other type or an exception gives
 * opaque black.
 */
package app.chat3;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

public final class ThemeColors {
	private static TypedValue sColorValue;

	/**
	 * Returns the theme's colorPrimary, or black if it can't be resolved
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getThemeColor(Context context) {
		if (sColorValue == null) {
			sColorValue = new TypedValue();
		}
		try {
			Resources.Theme theme = context.getTheme();
			boolean resolved = theme != null && theme.resolveAttribute(android.R.attr.colorPrimary, sColorValue, true);
			if (resolved) {
				if (sColorValue.type >= TypedValue.TYPE_FIRST_INT && sColorValue.type <= TypedValue
						.TYPE_LAST_INT) {
					return sColorValue.data;
				} else if (sColorValue.type == TypedValue.TYPE_STRING) {
					// The data is a resource
					return context.getResources().getColor(sColorValue.resourceId);
				}
			}
		} catch (Exception e) {

		}
		return 0xff000000;
	}
}
