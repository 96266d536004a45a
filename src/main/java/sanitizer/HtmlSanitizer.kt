/*
 * Cleans untrusted text in two ways. escapeJs rewrites a string so it can sit inside a
 * single-quoted JavaScript literal. sanitizeHtml parses markup with jsoup, strips script, object
 * and embed elements and unsafe attributes, then returns the body HTML with any allowed external
 * scripts as a separate string.
 */
package sanitizer

import app.webview.HtmlResult
import model.HistoryStore
import org.jsoup.Jsoup
import org.jsoup.helper.Validate
import org.jsoup.nodes.Entities
import org.jsoup.nodes.Element
import org.jsoup.select.Collector
import org.jsoup.select.QueryParser
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

object HtmlSanitizer {

    /**
     * Each token pairs by index with SAFE_REPLACEMENTS, and an empty replacement means the token
     * is deleted.
     */
    private val UNSAFE_TOKENS = arrayOf("\\", "\n", "\r", "<meta", "\u2028", "\u2029", "'")
    private val SAFE_REPLACEMENTS = arrayOf("\\\\", "", "", "<meta2", "\\u2028", "\\u2029", "\\'")
    /** Attributes whose value is a URL, so a javascript: value would run script. */
    private val URL_ATTRIBUTES = setOf("href", "src", "action", "formaction")

    fun escapeJs(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val sb = StringBuffer(text)
        // The backslash pass runs first, so the backslashes later added for quotes or line
        // separators are not doubled again.
        for (i in 0..6) {
            var loc = -1
            while (true) {
                loc = sb.indexOf(UNSAFE_TOKENS[i], loc + 1)
                if (loc != -1) {
                    if (SAFE_REPLACEMENTS[i].isBlank()) {
                        if (UNSAFE_TOKENS[i].length == 1) {
                            // Stepping loc back one makes the next search start where the deleted
                            // character was.
                            sb.deleteCharAt(loc--)
                        } else {
                            sb.delete(loc, loc + UNSAFE_TOKENS[i].length)
                            loc -= UNSAFE_TOKENS[i].length
                        }
                    } else {
                        sb.replace(loc, loc + UNSAFE_TOKENS[i].length, SAFE_REPLACEMENTS[i])
                        // Moves loc past the inserted text so it is not matched again: a single
                        // quote becomes \' of length 2, so loc advances by one and the next search
                        // begins after the pair.
                        loc += SAFE_REPLACEMENTS[i].length - UNSAFE_TOKENS[i].length
                    }
                } else break
            }
        }
        return sb.toString()
    }

    fun sanitizeHtml(markup: String, scheme: HistoryStore): HtmlResult {
        val doc = Jsoup.parse(markup)
        val settings = doc.outputSettings()
        settings.prettyPrint()
        settings.escapeMode(Entities.EscapeMode.xhtml)

        // Collect every element of the document
        Validate.notEmpty("*")
        val whitelist = QueryParser.parse("*")
        Validate.notNull(whitelist)
        val allElements = Collector.collect(whitelist, doc)
        val unsafeKeys = ArrayList<String>()
        val asyncScripts = ArrayList<Element>()
        val strippedTags = ArrayList<Element>()
        // Removal waits until after this loop so the list being walked is not changed.
        for (el in allElements) {
            if ("script" == el.normalName()) {
                strippedTags.add(el)
                // Keep external scripts whose host is allowed by the scheme
                if (!el.hasText() && el.hasAttr("src") && el.childNodeSize() <= 0
                    && scheme.allowedHosts().keys.contains(hostOf(el.attr("src")))
                ) {
                    asyncScripts.add(el)
                }
            } else if ("object" == el.normalName() || "embed" == el.normalName()) {
                strippedTags.add(el)
            } else {
                // Drop inline event handler and script URL attributes
                unsafeKeys.clear()
                for (attr in el.attributes()) {
                    val key = attr.key
                    val name = key.lowercase(Locale.ROOT)
                    // Whitespace and control characters are dropped before the check, so "java
                    // script:x" still counts as a script URL.
                    if (name.startsWith("on") || (name in URL_ATTRIBUTES
                            && attr.value.filter { !it.isWhitespace() && !it.isISOControl() }.lowercase(Locale.ROOT).startsWith("javascript:"))) unsafeKeys.add(key)
                }
                for (key in unsafeKeys) {
                    Validate.notNull(key)
                    el.attributes().remove(key)
                }
            }
        }
        for (el in strippedTags) el.remove()
        // Only the body is returned when there is one, so head content is left out.
        val html = if (doc.body() != null) doc.body().outerHtml() else doc.outerHtml()
        val sb = StringBuilder("")
        for (element in asyncScripts) sb.append(element.outerHtml())
        val scripts = sb.toString()
        return HtmlResult(html, scripts)
    }

    /** A relative or malformed src has no host, so its script is not kept. */
    private fun hostOf(src: String): String? =
        try { URL(src).host } catch (e: MalformedURLException) { null }
}
