/*
 * Hands each Page it is given to the host's loadPage.
 */
package browser.ui

import app.pageview.PageController as PageHost
import app.webview.Page

internal class OnPageFunction(private val host: PageHost) : (Page) -> Unit {
  override fun invoke(page: Page) = host.loadPage(page)
}
