/*
 * Emits an empty string, delivered on the Android main thread, to a PageLoadObserver2 built around
 * the presenter.
 */
package browser.ui

class ShowParentRef(private val presenter: BrowserPresenter) : Function0<Unit> {
    override fun invoke() {
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(PageLoadObserver2(presenter))
    }
}
