package app.webview

import app.link.PageListener
import z0.s_2

/**
 * Passes page events to the listener and stores any session they carry.
 */
class PageLoadHandler(private val sessionStore: s_2, private val pageLoaded: PageListener) {
    fun handlePageInfo(pageInfo: LoadedPage) {
        // The listener is told first; the session is stored only when one is present.
        pageLoaded.onEvent(pageInfo)
        val session = pageInfo.session
        if (session != null) {
            sessionStore.d(session)
        }
    }

    fun onLoadComplete() {
        pageLoaded.onReady()
    }
}
