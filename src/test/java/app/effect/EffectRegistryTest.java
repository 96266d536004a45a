/*
 * Registers four effects under numbers 1, 3, 4 and 5 on one PlanetView, then plays them in turn.
 * After spark, fog and thunder are played, the view's private overlay field, read by reflection,
 * must be that effect, and each is ticked to see it run. Shake instead leaves no overlay, starts a
 * view animation and vibrates the device. Playing 0, which has nothing registered, clears the
 * animation.
 */
package app.effect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import me.zennovex.galaxy.views.planetview.PlanetView;

/**
 * The weather numbers as PlanetFragment.showEffect builds and plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectRegistryTest {
    private Activity activity;
    private PlanetView view;
    /**
     * A new registry comes with each test instance, so registrations never carry over between
     * tests.
     */
    private final EffectRegistry effects = new EffectRegistry();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built on a started activity with no attribute set.
        view = new PlanetView(activity, null);
    }

    /**
     * Decodes a bitmap from the activity's assets; the fog and thunder effects are built from
     * these.
     */
    private Bitmap asset(String name) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(name));
    }

    /**
     * Reads PlanetView's private overlay field by reflection, because the test compares it against
     * the effect just played.
     */
    private Object overlay() throws Exception {
        Field field = PlanetView.class.getDeclaredField("overlay");
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void eachWeatherStartsAndTheNextOneReplacesIt() throws Exception {
        SparkEffect spark = new SparkEffect(activity, view);
        ShakeEffect shake = new ShakeEffect(activity, view);
        FogEffect fog = new FogEffect(asset("fog_back.png"), asset("fog_front.png"), view);
        ThunderEffect thunder = new ThunderEffect(asset("thunder_border.png"), asset("thunder_mid.png"), asset("dark_cloud.png"), view);
        effects.register(1, spark);
        effects.register(3, shake);
        effects.register(4, fog);
        effects.register(5, thunder);

        effects.play(1);
        assertSame(spark, overlay());
        // Gives spark an 800 by 344 area, then ticks it five times with 60 ms sleeps between, so
        // about 300 ms pass before at least one particle must be active.
        spark.resize(800, 344);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(60);
            spark.tick();
        }
        assertTrue(spark.particles.getActiveCount() > 0);

        effects.play(4);
        assertSame(fog, overlay());
        fog.tick();
        // After a single tick, the front fog layer must have moved further than the back one, and
        // the back one by more than zero.
        assertTrue(fog.frontShift > fog.backShift && fog.backShift > 0);

        effects.play(5);
        assertSame(thunder, overlay());
        thunder.tick();
        assertTrue(thunder.isFlashing());

        effects.play(3);
        // Playing shake removes the thunder overlay; the effect works through a view animation and
        // the vibrator shadow instead.
        assertNull(overlay());
        assertNotNull(view.getAnimation());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A number without an effect clears the weather.
        effects.play(0);
        assertNull(view.getAnimation());
    }
}
