package app.link

import app.webview.LoadedPage

/** Told of each page's end-of-load information, and when loading is complete (PageLoadHandler). */
interface PageListener {
    fun onEvent(pageInfo: LoadedPage)
    /**
     * Separate from onEvent: it reports that loading as a whole is complete.
     */
    fun onReady()
}
