package app.webview

/** The end-of-load JSON of a page: body height, scroll, note, refresh-on-back. */
typealias FullPageInfo = LoadedPage
