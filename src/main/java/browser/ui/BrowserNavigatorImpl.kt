/*
 * Answers each page callback by emitting one empty string on the IO scheduler to an observer that
 * carries browserUI and the callback's arguments. The observer's onSuccess therefore does the work
 * off the calling thread.
 */
package browser.ui

import app.webview.PageCallbacks
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class BrowserNavigatorImpl (private val browserUI: BrowserUI) : PageCallbacks {
    override fun showMessage(href: String, params: String) {
        // The empty string only triggers the observer. SendRegisterObserver ignores it and injects
        // a sendRegister script call with href and params quoted by jsString.
        Single.just("").subscribeOn(Schedulers.io()).run {
            subscribe(SendRegisterObserver(browserUI, href, params))
        }
    }

    override fun goBack() {
        Single.just("").subscribeOn(Schedulers.io()).run {
            subscribe(ReloadCallback(browserUI))
        }
    }

    override fun openLink(href: String, history: Boolean) {
        Single.just("").subscribeOn(Schedulers.io()).run {
            subscribe(LoadUrlCallback(href, browserUI, history))
        }
    }

    override fun openExternalLink(href: String, history: Boolean) {
        Single.just("").subscribeOn(Schedulers.io()).run {
            subscribe(SendPostCallback(href, browserUI, history))
        }
    }

    override fun loadPage(onPageFunction: (Any?) -> Unit) {
        Single.just("").subscribeOn(Schedulers.io()).run {
            subscribe(FetchCallback(browserUI, onPageFunction))
        }
    }
}
