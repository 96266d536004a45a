/*
 * A SealedAction that holds a single visible flag.
 */
package app.webview

class VisibilityAction(val visible: Boolean) : SealedAction()
