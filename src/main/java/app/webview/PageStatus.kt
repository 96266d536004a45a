package app.webview

/** A page's end-of-load status: a code and whether it is enabled. */
open class PageStatus(val code: Int, val enabled: Boolean)
