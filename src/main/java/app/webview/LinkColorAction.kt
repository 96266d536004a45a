/*
 * A SealedAction that holds a link color string exactly as given.
 */
package app.webview

class LinkColorAction(val color: String) : SealedAction()
