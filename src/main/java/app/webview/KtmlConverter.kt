/*
 * Turns a KtmlDocument into an HtmlPage for the navigators and TextPageRenderer.
 */
package app.webview

import app.ktml.KtmlDocument

interface KtmlConverter {
    fun convert(ktml: KtmlDocument): HtmlPage
}
