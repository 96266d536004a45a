/*
 * Declares starting a callback driven by a total and a page, and stopping it.
 */
package loader

import functions.UnitAction

interface LocationProvider {
    fun start(total: Int, page: Int, action: UnitAction)
    fun stop()
}
