package app.link

import app.webview.LoadedPage

/** A page finished loading ("endPageLoading"), with what it said of itself. */
class PageInfoEvent(val page: LoadedPage) : Action()
