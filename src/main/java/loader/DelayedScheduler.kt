/*
 * Declares running an action after a delay in milliseconds, and stopping scheduled work.
 */
package loader

import functions.UnitAction

interface DelayedScheduler {
    fun schedule(delayMs: Int, action: UnitAction)
    fun stop()
}
