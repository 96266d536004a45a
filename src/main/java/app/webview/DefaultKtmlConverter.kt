package app.webview

import app.ktml.KtmlDocument
import model.HistoryStore
import app.ktml.KtmlSource

class DefaultKtmlConverter(
    private val schemeRepository: KtmlSource,
    private val htmlCleaner: (String, HistoryStore) -> HtmlResult
) : KtmlConverter {

    /**
     * The steps run in order: escape quotes in attributes, wrap in body, clean, strip line breaks,
     * then escape single quotes and backslashes.
     */
    override fun convert(ktml: KtmlDocument): HtmlPage {
        var html = ktml.text

        // A blank text becomes an empty string.
        if (html.isBlank()) {
            html = ""
        } else {
            /* Inside a tag, an unescaped double quote opens or closes an attribute value;
            * any other double quote inside an attribute value is replaced with &quot;
            * (dropping a backslash directly before it).
            */
            var lastChar = html[0]
            val sb = StringBuffer(html)
            var insideTag = false
            var insideQuote = false

            var i = 0
            while (i < sb.length) {
                val c = sb[i]
                if (c == '<') {
                    // "<" followed by a space, or at the very end, does not open a tag.
                    if (!insideQuote && i < sb.length - 1 && sb[i + 1] != ' ') insideTag = true
                    i++
                    lastChar = c
                    continue
                }
                if (c == '>') {
                    if (!insideQuote) insideTag = false
                    i++
                    lastChar = c
                    continue
                }
                if (c == '"') {
                    val before = i - 1
                    var quoteStart = before
                    if (insideTag) {
                        // Step back over the backslashes before the quote.
                        while (lastChar == '\\' && quoteStart >= 0) {
                            lastChar = sb[--quoteStart]
                        }
                    }
                    // After stepping back, i - quoteStart is the number of backslashes plus one,
                    // so an odd result means the quote is not escaped. For example, in <a title="x
                    // \"y\""> the \" pairs become &quot;.
                    if (insideTag && (i - quoteStart) % 2 != 0) {
                        insideQuote = !insideQuote
                    } else if (insideQuote) {
                        if (sb[before] == '\\') {
                            sb.deleteCharAt(before)
                            i = before
                        }
                        sb.deleteCharAt(i)
                        sb.insert(i, "&quot;")
                        // Moves i forward within the inserted entity, so the rescan does not stop
                        // on its characters.
                        i += 3
                    }
                }
                lastChar = c
                i++
            }

            html = sb.toString()
        }

        val sb = StringBuffer(html)

        // Wrap everything in a <body> tag unless it already starts with one
        if (sb.indexOf("<body") != 0) {
            sb.insert(0, "<body>")
            sb.append("</body>")
        }

        html = sb.toString()

        // The cleaner receives the scheme repository's history store.
        val result = htmlCleaner(html, schemeRepository.historyStore)

        html = result.html

        if (html.isNotEmpty()) {
            // Remove line breaks and replace "<meta" and the line/paragraph separators
            val regex = arrayOf(
                "\n", "\r", "<meta",
                "\u2028", "\u2029"
            )
            val chars = arrayOf(
                "", "", "<meta2",
                "\\u2028", "\\u2029"
            )

            val sb2 = StringBuffer(html)

            for (i in regex.indices) {
                var loc = -1
                // Loop each sequence
                while ((sb2.indexOf(regex[i], ++loc).also { loc = it }) != -1) {
                    if (chars[i].isEmpty()) {
                        // A single-character sequence is deleted on its own
                        if (regex[i].length == 1) {
                            sb2.deleteCharAt(loc)
                            --loc
                        } else {
                            // Otherwise, delete the whole sequence and step back by its length
                            sb2.delete(loc, loc + regex[i].length)
                            loc -= regex[i].length
                        }
                    } else {
                        sb2.replace(loc, loc + regex[i].length, chars[i])
                        // Continue the search after the replacement
                        loc += chars[i].length - regex[i].length
                    }
                }
            }

            html = sb2.toString()
        }

        // Escape single quotes, and backslashes that are outside of tags and attribute values.
        var stringSequence = StringBuffer(html)

        var insideTag = false
        var inProtectedQuote = false
        var lastChar = if (html.isEmpty()) ' ' else html[0]

        var i = 0
        while (i < stringSequence.length) {
            var c = stringSequence[i]
            if (c == '<') {
                if (!inProtectedQuote && i < stringSequence.length - 1 && stringSequence[i + 1] != ' ') {
                    insideTag = true
                }
            } else if (c == '>') {
                if (!inProtectedQuote) insideTag = false
            } else if (c == '"') {
                var j = i - 1
                if (insideTag) {
                    // Quoted string is an attribute
                    while (lastChar == '\\' && j >= 0) {
                        lastChar = stringSequence[--j]
                    }
                    // This uses the same odd-count test as the first pass: an unescaped quote
                    // inside a tag opens or closes a protected value.
                    if ((i - j) % 2 != 0) inProtectedQuote = !inProtectedQuote
                }
            } else if (c == '\'') {
                if (lastChar == '\\') {
                    var j = i - 1
                    // Count the backslashes before the quote
                    while (lastChar == '\\' && j >= 0) {
                        lastChar = stringSequence[--j]
                    }
                    // i - j counts the backslashes before the quote. With an odd count the quote
                    // becomes \\' so it stays escaped, and with an even count it becomes \'.
                    if ((i - ++j) % 2 != 0) {
                        stringSequence.deleteCharAt(i)
                        stringSequence.insert(i, "\\\\'")
                        i += 2
                    } else {
                        stringSequence.deleteCharAt(i)
                        stringSequence.insert(i, "\\'")
                        i++
                    }
                } else {
                    // Escape the single quote
                    stringSequence.deleteCharAt(i)
                    // For example, it's becomes it\'s.
                    stringSequence.insert(i++, "\\'")
                }
            } else if (c == '\\' && !insideTag && !inProtectedQuote) {
                // Escape a lone backslash unless a single quote follows it
                var isQuoteEntity = false
                // A backslash directly before a single quote is skipped here; the quote is then
                // taken as the last character.
                if (i + 1 < stringSequence.length && stringSequence[i + 1] == '\'') {
                    isQuoteEntity = true
                    i++
                    c = stringSequence[i]
                }
                if (!isQuoteEntity) {
                    stringSequence.deleteCharAt(i)
                    // Doubles a lone backslash found outside tags and protected values.
                    stringSequence.insert(i++, "\\\\")
                }
            }
            lastChar = c
            i++
        }

        html = stringSequence.toString()

        // Returns the page with the document URL and the cleaner's warnings.
        return HtmlPage(html, ktml.url, result.warnings)
    }
}
