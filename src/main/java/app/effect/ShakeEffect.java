/*
 * Each start shakes the given view once and vibrates the device; the effect draws nothing.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Weather 3: an earthquake; the view shakes sideways and the device vibrates.
 */
public final class ShakeEffect implements WeatherEffect {
    private final Activity activity;
    private final View view;

    public ShakeEffect(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void start() {
        TranslateAnimation shake = new TranslateAnimation(0, 10 * view.getResources().getDisplayMetrics().density, 0, 0);
        shake.setDuration(1000);
        // The interpolator swings the 10 dp move back and forth 7 times in the second; e.g. at
        // density 2 the view moves up to 20 px either way.
        shake.setInterpolator(new CycleInterpolator(7));
        view.startAnimation(shake);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service, only the view shakes.
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }

    @Override
    public void stop() {
        view.clearAnimation();
    }

    /**
     * Resuming does not replay the shake.
     */
    @Override
    public void resume() {
    }
}
