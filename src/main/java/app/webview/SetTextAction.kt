/*
 * A SealedAction that holds a text string to set, stored as given.
 */
package app.webview

class SetTextAction(val text: String) : SealedAction()
