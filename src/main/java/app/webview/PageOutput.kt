package app.webview

/**
 * Encapsulates the rendered page output.
 */
class PageOutput(val page: HtmlPage, val cached: Boolean) : ViewEvent()
