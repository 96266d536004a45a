package browser.ui

import app.failure.LoadFailure
import app.observer.LoadListener

/**
 * Listens for a single String result and notifies the [BrowserPresenter] on success;
 * the subscription and errors are ignored.
 */
internal class PageLoadObserver(
    private val owner: BrowserPresenter,
) : LoadListener<String> {
    /**
     * Failures and errors are ignored on purpose, so only a successful load moves the session on.
     */
    override fun onLoadFailure(failure: LoadFailure) {
    }
    override fun onError(e: Throwable) {
    }

    override fun onSuccess(result: String) {
        // The result string is not used; success only triggers the tab session.
        owner.tabSession.invoke()
    }
}
