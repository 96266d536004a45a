package browser.ui

import me.zennovex.galaxy.browser.domain.Page
import page.PageHost

/**
 * Adapts a PageHost to a plain page callback.
 */
internal class OnPageFunction(private val host: PageHost) : (Page) -> Unit {
  override fun invoke(page: Page) = host.onPage(page)
}
