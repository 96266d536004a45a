package app.webview

/**
 * A page feature read from the response headers (ParserUtils.parseHeaders): toolbar, pull URL,
 * registration and menu settings.
 */
sealed class SealedAction
