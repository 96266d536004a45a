package exceptions

import app.evtavia.LegacyPlatform
import app.random.ModernPlatform
import app.random.Platform

/**
 * Picks the random source behind Platform.default: the ThreadLocalRandom one where the JDK has
 * ThreadLocalRandom, else one java.util.Random per thread.
 */
object PlatformLoader {
    /**
     * A LinkageError while building the first choice falls back to the second.
     */
    fun load(): Platform = try {
        LegacyPlatform()
    } catch (e: LinkageError) {
        ModernPlatform()
    }
}
