package browser.ui

import me.zennovex.galaxy.base.browser.PageInformation

/**
 * Passes page information through to the presenter.
 */
class OnPageInfoRef(private val presenter: BrowserPresenter) : Function1<PageInformation, Unit> {
    override fun invoke(it: PageInformation) {
        presenter.onPageInfo(it)
    }
}
