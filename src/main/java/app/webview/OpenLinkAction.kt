/*
 * A SealedAction that holds a link URL string exactly as given.
 */
package app.webview

class OpenLinkAction(val url: String) : SealedAction()
