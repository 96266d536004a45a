/*
 * Sets a particle's integer field e from elapsed time: minValue before startTime, maxValue at or
 * after endTime, and in between minValue plus the interpolated fraction of elapsed time times the
 * max-minus-min delta.
 */
package particle.interp;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class IntRangeModifier implements ParticleModifier {

    private int minValue;
    private int maxValue;
    private long endTime;

    private float valueDelta;

    private long startTime;
    private float duration;
    private Interpolator interpolator;

    public IntRangeModifier(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.startTime = 0;
        this.endTime = 0;
        this.duration = 0;
        this.valueDelta = this.maxValue - this.minValue;
        this.interpolator = new LinearInterpolator();
    }

    @Override
    public final void apply(com.plattysoft.leonids.Particle particle, long currentTime) {

        if (currentTime < startTime) {
            particle.e = minValue;
        } else if (currentTime >= endTime) {
            particle.e = maxValue;
        } else {
            float normalizedTime = interpolator.getInterpolation((currentTime - startTime) * 1f / duration);
            // The float result is truncated toward zero by the cast: with min 0, max 255 and
            // fraction 0.5, 0 + 127.5 becomes 127.
            particle.e = (int) (minValue + normalizedTime * valueDelta);
        }

    }

}
