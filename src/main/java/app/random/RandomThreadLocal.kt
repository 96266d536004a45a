/*
 * Gives each thread its own default-constructed java.util.Random on first get.
 */
package app.random

import java.util.Random

class RandomThreadLocal: ThreadLocal<Random>() {
    override fun initialValue(): Random {
        return Random()
    }
}
