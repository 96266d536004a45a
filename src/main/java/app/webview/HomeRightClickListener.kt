package app.webview

/** The name ParserUtils gives the X-Reg-Id action. */
typealias HomeRightClickListener = ResultAction
