package browser.ui

import q7.l_2
import s7.b_2

internal class PageLoadObserver2(
    private val owner: BrowserPresenter,
) : l_2<String> {
    /**
     * The template is reloaded before refresh so the refreshed page uses it; errors are ignored.
     */
    override fun onSuccess(t: String) {
        owner.reloadTemplate()
        owner.actions.refresh()
    }

    override fun onError(e: Throwable) {}

    override fun c(d: b_2) {}
}
