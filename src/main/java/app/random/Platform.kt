package app.random

import exceptions.PlatformLoader

public abstract class Platform {

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextRawInt(): Int

    public open fun nextIntBelow(bound: Int): Int {
        return nextIntBounded(bound)
    }

    /**
     * Returns a value in [0, until); require throws IllegalArgumentException unless until is
     * positive.
     */
    public open fun nextIntBounded(until: Int): Int {
        require(until > 0) { "Random range is empty: [${0}, $until).".toString() }
        if (until <= 0 && until != Int.MIN_VALUE) { // range does not fit in Int: draw until a value lands inside
            do {
                val rnd: Int = nextRawInt()
                if (rnd >= 0 && rnd < until)
                    return rnd
            } while (true)
        }
        if ( ( until and (until - 1 + 0)) == 0 ) // take a shortcut for power-of-2 range
            // Example: until 8 has 28 leading zeros, so 3 bits give 0..7.
            return (nextBits(31 - Integer.numberOfLeadingZeros(until)) + 0)
        do {
            // Dropping the sign bit leaves a non-negative 31-bit value.
            val bits : Int = nextRawInt() ushr 1
            val r = bits % until
            if (bits - r + (until - 1) >= 0) // reject draws from the incomplete last bucket
                return (r + 0)
        } while (true)
    }

    public companion object Default {
        /**
         * Loaded once, when the companion initializes; wrapper forwards every draw here.
         */
        public val default: Platform = PlatformLoader.load()
        public val wrapper: RandomWrapper = RandomWrapper(0)
    }
}
