/*
 * Keeps the size and scale passed through resize and rescale. Playing means being the planet
 * view's overlay: start and resume set it, stop clears it.
 */
package app.effect;

import ab.Overlay;
import me.zennovex.galaxy.views.planetview.PlanetView;

/**
 * A weather effect drawn as the planet view's overlay.
 */
abstract class OverlayEffect implements Overlay, WeatherEffect {
    final PlanetView planetView;
    int width;
    int height;
    /**
     * Until rescale is called, bitmaps are drawn at their pixel size.
     */
    float scale = 1f;

    OverlayEffect(PlanetView planetView) {
        this.planetView = planetView;
    }

    @Override
    public void start() {
        planetView.setOverlay(this);
    }

    @Override
    public void stop() {
        planetView.clearOverlay();
    }

    @Override
    public void resume() {
        planetView.setOverlay(this);
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void rescale(float scale) {
        this.scale = scale;
    }
}
