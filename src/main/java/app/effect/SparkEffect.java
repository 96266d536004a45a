/*
 * Runs a particle system that is drawn over the planet view's items, with nothing drawn under
 * them. Each tick advances it to the current time. Emission spans x from 0 to the view width, and
 * it is restarted on start and on every resize so it follows the current size.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;

import me.zennovex.galaxy.views.planetview.PlanetView;
import particles.initializers.AlphaInitializer;
import particles.initializers.PositionInitializer;
import particles.initializers.RadialVelocityInitializer;
import particles.initializers.ScaleInitializer;
import particles.initializers.TimeToLiveInitializer;

/**
 * Weather 1: sparks falling from the top of the planet view while the weather lasts.
 */
public final class SparkEffect extends OverlayEffect {
    final ParticleSystem particles;

    public SparkEffect(Activity activity, PlanetView planetView) {
        super(planetView);
        Bitmap spark = null;
        try {
            // If spark.png can't be opened, the error is printed and the particle system gets a
            // null bitmap.
            spark = BitmapFactory.decodeStream(activity.getAssets().open("spark.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        particles = new ParticleSystem(80, spark, 2500);
        particles.addInitializer(new AlphaInitializer())
                .addInitializer(new TimeToLiveInitializer())
                .addInitializer(new ScaleInitializer(-25f))
                .addInitializer(new PositionInitializer(-0.03f, 0.03f, 0.05f, 0.15f))
                .addInitializer(new RadialVelocityInitializer(0.00001f, 0.00005f));
    }

    @Override
    public void start() {
        super.start();
        // width is still 0 here if resize hasn't run yet; the emit in resize then widens the span.
        particles.emit(0, width, 0, 20, Long.MAX_VALUE / 2, System.currentTimeMillis());
    }

    @Override
    public void stop() {
        particles.stopEmitting();
        super.stop();
    }

    @Override
    public void drawUnder(Canvas canvas) {
    }

    @Override
    public void drawOver(Canvas canvas) {
        particles.draw(canvas);
    }

    @Override
    public void tick() {
        particles.update(System.currentTimeMillis());
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        particles.emit(0, width, 0, 20, Long.MAX_VALUE / 2, System.currentTimeMillis());
    }
}
