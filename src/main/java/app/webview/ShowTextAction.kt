/*
 * A SealedAction that holds a text string to show, stored as given.
 */
package app.webview

class ShowTextAction(val text: String) : SealedAction()
