/*
 * A SealedAction that holds a background color string exactly as given.
 */
package app.webview

class BackgroundColorAction(val color: String) : SealedAction()
