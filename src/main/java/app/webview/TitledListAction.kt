/*
 * A SealedAction that holds a title and a list of menu items.
 */
package app.webview

class TitledListAction(val title: String, val items: List<app.menu.MenuItem2>) : SealedAction()
