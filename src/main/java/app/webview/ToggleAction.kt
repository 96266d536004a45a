/*
 * A SealedAction that holds a single enabled flag.
 */
package app.webview

class ToggleAction(val enabled: Boolean) : SealedAction()
