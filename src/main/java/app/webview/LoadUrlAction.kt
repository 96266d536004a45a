/*
 * A SealedAction that holds a URL string to load, stored as given.
 */
package app.webview

class LoadUrlAction(val url: String) : SealedAction()
