/*
 * Forwards load events to a PageListener. handlePageInfo also posts the page's session to the
 * LiveData, but only when it is non-null, so a null session leaves the previous value in place.
 */
package app.webview

import app.link.PageListener
import androidx.lifecycle.MutableLiveData
import app.menu.RequestInfo

class PageLoadHandler(private val sessionStore: MutableLiveData<RequestInfo>, private val pageLoaded: PageListener) {
    fun handlePageInfo(pageInfo: LoadedPage) {
        pageLoaded.onEvent(pageInfo)
        val session = pageInfo.session
        if (session != null) {
            // postValue delivers the value asynchronously on the main thread.
            sessionStore.postValue(session)
        }
    }

    fun onLoadComplete() {
        pageLoaded.onReady()
    }
}
