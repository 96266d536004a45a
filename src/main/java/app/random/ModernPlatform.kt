/*
 * Draws from a per-thread java.util.Random that RandomThreadLocal creates on first use in each
 * thread.
 */
package app.random

import java.util.Random

public class ModernPlatform : JavaRandomAdapter() {
    private val implStorage: RandomThreadLocal = RandomThreadLocal()

    final override fun javaRandom(): Random = implStorage.get()
}
