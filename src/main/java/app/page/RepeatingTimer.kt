/*
 * Runs an action repeatedly on the handler's thread: start posts the first tick after a delay,
 * each tick runs the action and posts the next one after the interval, and stop removes all
 * pending ticks.
 */
package app.page

import android.os.Handler
import android.os.Message
import functions.UnitAction
import loader.LocationProvider

class RepeatingTimer : LocationProvider, Handler.Callback {
    private val handler = Handler(this)
    /**
     * Interval and action are replaced on each start; the default action does nothing.
     */
    private var intervalMs = 3000
    private var action: UnitAction = UnitAction(DefaultAction)

    override fun start(delayMs: Int, intervalMs: Int, action: UnitAction) {
        this.intervalMs = intervalMs
        this.action = action
        handler.sendEmptyMessageDelayed(885578, delayMs.toLong())
    }

    override fun handleMessage(message: Message): Boolean {
        // Run the action and schedule the next tick with the same message id
        if (message.what == 885578) {
            action.invoke()
            handler.sendEmptyMessageDelayed(885578, intervalMs.toLong())
        }
        return true
    }

    override fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
