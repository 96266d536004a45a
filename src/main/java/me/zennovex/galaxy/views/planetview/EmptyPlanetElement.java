/*
 * A PlanetElement whose bitmap callback, handler, layout and four draw passes all do nothing and
 * whose getType returns 0. Wherever an element is expected, it draws nothing.
 */
package me.zennovex.galaxy.views.planetview;

import android.graphics.Canvas;
import android.os.Handler;

final class EmptyPlanetElement extends PlanetElement {
	@Override
	public final void onBitmapReady() {
	}

	@Override
	public final void setHandler(Handler handler) {
	}

	@Override
	public final int getType() {
		return 0;
	}

	@Override
	public final void invalidateLayout() {
	}

	@Override
	public final void drawBackground(Canvas canvas) {
	}

	@Override
	public final void drawContent(Canvas canvas) {
	}

	@Override
	public final void drawForeground(Canvas canvas) {
	}

	@Override
	public final void drawOverlay(Canvas canvas) {
	}
}
