/*
 * Routes Platform's draws to the java.util.Random a subclass returns from javaRandom.
 */
package app.random

import java.util.Random

public abstract class JavaRandomAdapter : Platform() {
    public abstract fun javaRandom(): Random

    final override fun nextRawInt(): Int = javaRandom().nextInt()
    /**
     * Keeps the top bitCount bits; the mask is all ones for a positive bitCount and zero for 0, so
     * nextBits(0) returns 0.
     */
    final override fun nextBits(bitCount: Int): Int = javaRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    final override fun nextIntBelow(bound: Int): Int = javaRandom().nextInt(bound)
}
