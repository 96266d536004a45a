/*
 * Renders a page into one HTML document whose body has only the browserBg and android classes,
 * with no padding offset on the content div.
 */
package app.webpage

import sanitizer.HtmlSanitizer
import app.webview.HtmlPage
import app.webview.PageRenderer

class MinimalPageRenderer(private val paramsBuilder: RequestParamsBuilder, private val settings: ClientSettings, private val scriptUrl: String, private val cssUrl: String) : PageRenderer {
    override fun render(page: HtmlPage): String {
        return StringBuilder().apply {
            // resolveUrl yields a JSON string. It is escaped with escapeJs, placed inside a
            // single-quoted literal, and turned back into an object by JSON.parse. page.scripts is
            // inserted verbatim and runs before the timestamped main script.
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
                <div id="content" class="browser android"></div>
                <script>var extraInformation = JSON.parse('${HtmlSanitizer.escapeJs(paramsBuilder.resolveUrl(page.url ?: ""))}');</script>
                <script>var html='${HtmlSanitizer.escapeJs(page.html)}', LOCAL = ${settings};</script>
                ${page.scripts}
                <script src="${scriptUrl}?${System.currentTimeMillis()}" type="text/javascript"></script>
            </body>
        </html>""")
        }.toString()
    }
}
