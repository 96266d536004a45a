/*
 * Generates ints from a five-word xorshift state plus an additive counter, and discards 64 outputs
 * during construction.
 */
package app.random

import java.io.Serializable

public class XorShiftRandom public constructor(
    seedX: Int,
    seedY: Int
) : Platform(), Serializable {
    private var x: Int = seedX
    private var y: Int = seedY
    private var z: Int = 0
    private var w: Int = 0
    private var v: Int = seedX.inv()
    private var addend: Int = (seedX shl 10) xor (seedY ushr 4)

    init {
        require((x or y or z or w or v) != 0) { "Initial state must have at least one non-zero element." }

        // The first value a caller sees comes after 64 state steps.
        for (i in 0..63) nextRawInt()
    }

    /**
     * Same top-bits mask as elsewhere: all ones for a positive bitCount, zero when bitCount is 0.
     */
    final override fun nextBits(bitCount: Int): Int = nextRawInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    final override fun nextRawInt(): Int {
        val t: Int = x
        val s: Int = t xor (t ushr 2)

        x = y
        y = z
        z = w
        val v0 : Int = v
        w = v0

        // Each step shifts the x..w window down one word and builds the new v from the old v and
        // the old x.
        v = (v0 xor (v0 shl 4)) xor (s xor (s shl 1))
        // The counter grows by 362437 per call; the result is v plus this counter, wrapping on Int
        // overflow.
        addend += 362437

        return v + addend
    }

    private companion object {
        @Deprecated("Used only for serialization.", level = DeprecationLevel.HIDDEN)
        private const val serialVersionUID: Long = 0L
    }
}
