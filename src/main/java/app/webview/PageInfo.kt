package app.webview

/** A page's end-of-load report; enabled is its "refresh-on-back" (no cache) flag. */
typealias PageInfo = LoadedPage
