/*
 * Forwards every draw to Platform.default, ignoring its seed argument. It serializes as
 * DefaultRandomHolder, so deserialization yields the shared wrapper instance.
 */
package app.random

import java.io.Serializable

public class RandomWrapper public constructor(seed: Int) : Platform(), Serializable {
    private fun writeReplace(): Any = DefaultRandomHolder

    final override fun nextBits(bitCount: Int): Int = default.nextBits(bitCount)
    final override fun nextRawInt(): Int = default.nextRawInt()
    final override fun nextIntBelow(bound: Int): Int = default.nextIntBelow(bound)
    final override fun nextIntBounded(until: Int): Int = default.nextIntBounded(until)
}
