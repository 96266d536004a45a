package math;

/**
 * Linear interpolation used by the particle initializers.
 */
public final class Interpolator {
    private Interpolator() {
    }

    /** (a - b) * t + c: with c = b and t in [0, 1) a value between b and a. */
    public static float interpolate(float a, float b, float t, float c) {
        // Example: a 10, b 2, t 0.5, c 2 gives 6.
        return (a - b) * t + c;
    }
}
