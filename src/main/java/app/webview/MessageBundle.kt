/*
 * Each constructor stores a different payload: a message callback, a string array, or an empty
 * list. Every method casts payload to one of these types, so a method works only on an instance
 * built by the matching constructor.
 */
package app.webview

import app.data.AppDatabase
import app.data.DbTask
import app.flow.Flow
import app.menu.Message2

class MessageBundle : DbTask {
    private val payload: Any

    constructor(callback: (Message2) -> Unit) {
        this.payload = callback
    }

    constructor(strings: Array<String>) {
        this.payload = strings
    }

    constructor() {
        this.payload = ArrayList<Any>()
    }

    fun toFlow(): Flow {
        return Flow((payload as List<*>).toList(), null)
    }

    fun showMessage(title: String, text: String) {
        (payload as (Message2) -> Unit)(Message2(title, text))
    }

    override fun execute(d: AppDatabase): Any {
        d.clearTips()
        // Tips are cleared first, so the array replaces the existing tips rather than adding to
        // them.
        d.insertTips(payload as Array<String>)
        return true
    }
}
