/*
 * Cleaned HTML plus warning text, both returned by the converter's HTML cleaner function.
 */
package app.webview

class HtmlResult(val html: String, val warnings: String)
