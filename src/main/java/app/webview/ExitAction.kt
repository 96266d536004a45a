package app.webview

/** A header that is no page feature; ParserUtils filters it out. */
object ExitAction : SealedAction()
