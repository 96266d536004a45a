package sprites;

import android.graphics.Canvas;

/**
 * A dot of the typing indicator: every period it jumps from (posX, posY) to (velocityX,
 * velocityY) for duration ms, startTime ms into the period, repeat times in all. Blink state 0
 * new, 1 resting, 2 raised, 3 done or stopped.
 */
public class BlinkSprite extends AnimatedPlanetObject {
    public float posX;
    public float posY;
    public float velocityX;
    public float velocityY;
    public long startTime;
    public long period;
    public long duration;
    public int repeat;
    public int blinkState;
    private long started;

    @Override
    public final void start() {
        started = System.currentTimeMillis();
        blinkState = 1;
        setOffset(posX, posY);
    }

    public final void stop() {
        blinkState = 3;
        setOffset(posX, posY);
    }

    @Override
    public final void tick() {
        if (blinkState != 1 && blinkState != 2) {
            return;
        }
        long elapsed = System.currentTimeMillis() - started;
        // A zero or negative period, or time past period * repeat, stops the blink. So repeat 0
        // stops it at once.
        if (period <= 0 || elapsed >= period * repeat) {
            stop();
            return;
        }
        // Example: with period 600, startTime 200 and duration 150, the dot is raised from 200 to
        // 349 ms of each period.
        long inPeriod = elapsed % period - startTime;
        boolean raised = inPeriod >= 0 && inPeriod < duration;
        // The offset changes only when the state flips, not on every tick.
        if (raised != (blinkState == 2)) {
            blinkState = raised ? 2 : 1;
            setOffset(raised ? velocityX : posX, raised ? velocityY : posY);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Nothing is drawn before start() or after stop().
        if (blinkState == 1 || blinkState == 2) {
            super.draw(canvas);
        }
    }
}
