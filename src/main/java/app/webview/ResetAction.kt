package app.webview

/** X-Galaxy-Js-Loader-Control: the page hides the loader itself. */
object ResetAction : SealedAction()
