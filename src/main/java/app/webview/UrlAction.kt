package app.webview

/** X-Pull-To-Refresh: the URL pulled on refresh. */
class UrlAction(val url: String) : SealedAction()
