/*
 * A SealedAction that holds a text color string exactly as given.
 */
package app.webview

class TextColorAction(val color: String) : SealedAction()
