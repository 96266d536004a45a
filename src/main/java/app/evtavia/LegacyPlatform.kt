/*
 * Supplies random numbers from the current thread's ThreadLocalRandom, drawing bounded ints
 * directly through its range method.
 */
package app.evtavia

import app.random.JavaRandomAdapter
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

public class LegacyPlatform : JavaRandomAdapter() {
    final override fun nextIntBounded(until: Int): Int = ThreadLocalRandom.current().nextInt(0, until)
    final override fun javaRandom(): Random = ThreadLocalRandom.current()
}
