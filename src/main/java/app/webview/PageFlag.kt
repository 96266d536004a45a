/*
 * Has one value, HIDDEN, which HtmlPage.flags reports when a page's headers include a ResetAction.
 */
package app.webview

enum class PageFlag { HIDDEN }
