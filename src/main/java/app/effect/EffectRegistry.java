package app.effect;

import android.util.SparseArray;

/**
 * The weather effects built so far, by number; one plays at a time.
 */
public final class EffectRegistry {
    private final SparseArray<WeatherEffect> effects = new SparseArray<>();
    private WeatherEffect current;

    public boolean has(int number) {
        return effects.indexOfKey(number) >= 0;
    }

    public void register(int number, WeatherEffect effect) {
        effects.put(number, effect);
    }

    /** Stops the playing effect and starts this one; a number with no effect clears the weather. */
    public void play(int number) {
        WeatherEffect next = effects.get(number);
        // Playing the current effect again doesn't stop it; start just runs again on the same
        // effect.
        if (current != null && current != next) {
            current.stop();
        }
        // Set even when null, so resume() then does nothing.
        current = next;
        if (next != null) {
            next.start();
        }
    }

    public void resume() {
        if (current != null) {
            current.resume();
        }
    }
}
