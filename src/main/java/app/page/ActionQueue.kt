/*
 * Runs actions after a delay on the handler's thread. Each delayed message id is a fixed offset
 * plus the action's list index, so handleMessage can find that action again. stop drops pending
 * messages and empties the list.
 */
package app.page

import android.os.Handler
import android.os.Message
import functions.UnitAction
import loader.DelayedScheduler

class ActionQueue : DelayedScheduler, Handler.Callback {
    private var nextIndex = 0
    private val actions = ArrayList<UnitAction>()
    private val handler = Handler(this)

    override fun schedule(millis: Int, action: UnitAction) {
        // nextIndex always equals the list size, so this appends; stop resets both to zero, so
        // indices start over.
        actions.add(nextIndex, action)
        // The message id encodes the action's index in the list
        val msgNum = nextIndex++
        handler.sendEmptyMessageDelayed(885579 + msgNum, millis.toLong())
    }

    override fun handleMessage(message: Message): Boolean {
        val i = message.what - 885579
        if (actions.size >= i + 1) {
            actions[i].invoke()
        }
        return true
    }

    override fun stop() {
        handler.removeCallbacksAndMessages(null)
        actions.clear()
        nextIndex = 0
    }
}
