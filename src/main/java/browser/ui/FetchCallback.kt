package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * The page's loadPage callback: hands the page's form data to the given function
 * (BrowserNavigatorImpl).
 */
internal class FetchCallback(
    private val browserUI: BrowserUI,
    private val onPostData: (Any?) -> Unit
) : SingleObserver<String> {
    override fun onSubscribe(d: Disposable) {}

    /**
     * The emitted string is ignored; success only asks for the post data. A failure calls nothing.
     */
    override fun onSuccess(t: String) {
        browserUI.requestPostData(onPostData)
    }

    override fun onError(e: Throwable) {}
}
