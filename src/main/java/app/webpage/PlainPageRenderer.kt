/*
 * Renders a page into one HTML document whose content div is pushed down by the current action bar
 * height. Its head, data scripts and timestamped asset URLs follow the same layout as the other
 * renderers.
 */
package app.webpage

import sanitizer.HtmlSanitizer
import app.webview.HtmlPage
import app.webview.PageRenderer

class PlainPageRenderer(private val paramsBuilder: RequestParamsBuilder, private val settings: ClientSettings, private val scriptUrl: String, private val cssUrl: String) : PageRenderer {
    override fun render(page: HtmlPage): String {
        return StringBuilder().apply {
            // Padding is the action bar height plus 10, e.g. a height of 56 gives
            // padding-top:66px. The height is read on every render, so it follows the dynamic
            // part's current value.
            append("""<!DOCTYPE HTML>
        <html>
            <head>
                <meta charset="UTF-8" >
                <meta name="format-detection" content="telephone=no" />
                <meta name="format-detection" content="address=no" />
                <meta name="format-detection" content="email=no" />
                <link rel="stylesheet" type="text/css" href="$cssUrl?${System.currentTimeMillis()}" >
                <link rel="stylesheet" type="text/css" href="smiles20.css" >
                <script src="jquery.js" type="text/javascript" ></script>
            </head>
            <body class="browserBg android">
                <div id="content" class="browser android" style="padding-top:${paramsBuilder.dynamicPart.actionBarHeight() + 10}px"></div>
                <script>var extraInformation = JSON.parse('${HtmlSanitizer.escapeJs(paramsBuilder.resolveUrl(page.url ?: ""))}');</script>
                <script>var html='${HtmlSanitizer.escapeJs(page.html)}', LOCAL = ${settings};</script>
                ${page.scripts}
                <script src="${scriptUrl}?${System.currentTimeMillis()}" type="text/javascript"></script>
            </body>
        </html>""")
        }.toString()
    }
}
