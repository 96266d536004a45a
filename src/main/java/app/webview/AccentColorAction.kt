/*
 * A SealedAction that holds an accent color string exactly as given.
 */
package app.webview

class AccentColorAction(val color: String) : SealedAction()
