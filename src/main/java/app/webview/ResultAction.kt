package app.webview

/** X-Reg-Id with X-Reg-Nick / X-Reg-Pass: the server registered a user (code, nick, password). */
class ResultAction(val code: Int, val title: String, val text: String) : SealedAction()
