package sanitizer

import app.webview.HtmlResult
import na.HistoryStore
import org.jsoup.nodes.l_2
import org.jsoup.nodes.m
import tb.e0_2
import ub.c_2
import ub.t0_2
import java.net.URL
import java.util.Locale

object HtmlSanitizer {

    private val UNSAFE_TOKENS = arrayOf("\n", "\r", "<meta", "\u2028", "\u2029", "\\", "'")
    private val SAFE_REPLACEMENTS = arrayOf("", "", "<meta2", "\\u2028", "\\u2029", "\\\\", "\\'")

    fun escapeJs(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val sb = StringBuffer(text)
        for (i in 0..6) {
            var loc = -1
            while (true) {
                loc = sb.indexOf(UNSAFE_TOKENS[i], loc + 1)
                if (loc != -1) {
                    if (SAFE_REPLACEMENTS[i].isBlank()) {
                        if (UNSAFE_TOKENS[i].length == 1) {
                            sb.deleteCharAt(loc--)
                        } else {
                            sb.delete(loc, loc + UNSAFE_TOKENS[i].length)
                            loc -= UNSAFE_TOKENS[i].length
                        }
                    } else {
                        sb.replace(loc, loc + UNSAFE_TOKENS[i].length, SAFE_REPLACEMENTS[i])
                        loc += SAFE_REPLACEMENTS[i].length - UNSAFE_TOKENS[i].length
                    }
                } else break
            }
        }
        return sb.toString()
    }

    fun sanitizeHtml(markup: String, scheme: HistoryStore): HtmlResult {
        val doc = e0_2.b(markup)
        val settings = doc.f0()
        settings.g()
        settings.d(m.xhtml)

        // Collect every element of the document
        p3.a_2.n("*")
        val whitelist = t0_2.h("*")
        p3.a_2.p(whitelist)
        val cleaner = c_2.a(doc, whitelist)
        val elements = ArrayList<String>()
        val asyncScripts = ArrayList<l_2>()
        val strippedTags = ArrayList<l_2>()
        for (el in cleaner) {
            if ("script" == el.s()) {
                strippedTags.add(el)
                // Keep external scripts whose host is allowed by the scheme
                if (!el.P() && el.o("src") && el.h() <= 0
                    && scheme.allowedHosts().keys.contains(URL(el.b("src")).host)
                ) {
                    asyncScripts.add(el)
                }
            } else {
                // Drop inline event handler attributes
                elements.clear()
                for (attr in el.d()) {
                    val key = attr.key
                    if (key.lowercase(Locale.ROOT).startsWith("on")) elements.add(key)
                }
                for (key in elements) {
                    p3.a_2.p(key)
                    el.d().D(key)
                }
            }
        }
        for (el in strippedTags) el.z()
        val html = if (doc.d0() != null) doc.d0().t() else doc.t()
        val sb = StringBuilder("")
        for (element in asyncScripts) sb.append(element.t())
        val scripts = sb.toString()
        return HtmlResult(html, scripts)
    }
}
