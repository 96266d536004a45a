/*
 * Receives each new StateBase value when the state changes.
 */
package app.webview

interface StateListener {
    fun onStateChanged(state: StateBase)
}
