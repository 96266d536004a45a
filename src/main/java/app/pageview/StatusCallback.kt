/*
 * Callbacks for showing, hiding and resetting a status display and passing it a message.
 */
package app.pageview

interface StatusCallback {
    fun onShow()
    fun onHide()
    fun onReset()
    fun onMessage(message: String)
}
