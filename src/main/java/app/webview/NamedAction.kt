package app.webview

/** X-Galaxy-Menu-Section: the menu section the page belongs to. */
class NamedAction(val name: String) : SealedAction()
