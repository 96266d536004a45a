package browser.ui

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * On success, reloads the presenter's template and then refreshes its actions; errors and the
 * emitted value are dropped.
 */
internal class PageLoadObserver2(
    private val owner: BrowserPresenter,
) : SingleObserver<String> {
    override fun onSuccess(t: String) {
        owner.reloadTemplate()
        owner.actions.refresh()
    }

    override fun onError(e: Throwable) {}

    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
}
