package browser.ui

/**
 * Runs the observable chain and hands its result to PageLoadObserver2 for this presenter.
 */
class ShowParentRef(private val presenter: BrowserPresenter) : Function0<Unit> {
    override fun invoke() {
        q7.j_2.c("").d(r7.b_2.a())
            .a(PageLoadObserver2(presenter))
    }
}
