package browser.ui

import q7.l_2
import s7.b_2

internal class PageInfoObserver(
    private val owner: BrowserPresenter,
) : l_2<String> {
    override fun c(d: b_2) {}

    /**
     * The string result is unused; success only asks the page to report its information as a new
     * page.
     */
    override fun onSuccess(t: String) {
        owner.webView.loadUrl("javascript:getPageInformation('new_page');")
    }

    override fun onError(e: Throwable) {}
}
