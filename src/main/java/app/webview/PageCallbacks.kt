/*
 * Callback contract for page-driven actions: messages, going back, opening links and loading
 * pages.
 */
package app.webview

interface PageCallbacks {
    fun showMessage(title: String, text: String)
    fun goBack()
    fun openLink(link: String, keepLinks: Boolean)
    fun openExternalLink(link: String, popupOnly: Boolean)
    fun loadPage(postData: (Any?) -> Unit)
}
