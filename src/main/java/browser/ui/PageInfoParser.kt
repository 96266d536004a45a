package browser.ui

import app.page.PageInformation
import org.json.JSONException
import org.json.JSONObject

// Parses the page-information JSON (action, post parameters and scroll offset);
// returns null when the JSON is malformed.
internal object PageInfoParser : (String) -> PageInformation? {
    override fun invoke(jsonString: String): PageInformation? {
        try {
            val jsonObject = JSONObject(jsonString)
            val id = jsonObject.optString("action")
            val args = jsonObject.optString("postparams")
            val scroll = jsonObject.optString("scroll")
            val postdata = LinkedHashMap<String, String>()
            var finalStrArgs = args
            // With parameters present, the first character and the last two are cut off before
            // splitting.
            if (args.contains("&")) {
                finalStrArgs = args.substring(1, args.length - 2)
            }
            // Pairs are split on "&" with a quote on each side; an empty string gives one empty
            // key.
            for (s in finalStrArgs.split("\"&\"")) {
                val res = s.split("\"=\"")
                if (res.isNotEmpty()) {
                    val left = res[0]
                    var right = ""
                    // A key with no "=" part keeps an empty value; anything past a second
                    // separator is dropped.
                    if (res.size != 1) {
                        right = res[1]
                    }
                    // &quot; stands for a double quote mark in the post parameters
                    right = right.replace("&quot;", "\"")
                    // &quot; is decoded before &amp;, so "&amp;quot;" becomes "&quot;", not a
                    // quote.
                    right = right.replace("&amp;", "&")
                    // Collapse every doubled backslash into a single one
                    right = right.replace(Regex("\\\\\\\\"), "\\\\")
                    // A repeated key keeps its last value while the map keeps first-seen order.
                    postdata[left] = right
                }
            }
            // The scroll value may hold a fraction: "12.7" gives 12. A missing or non-numeric
            // scroll throws NumberFormatException, which is not caught here.
            return PageInformation(scroll.toDouble().toInt(), id, postdata)
        }
        catch (e: JSONException) {
            return null
        }
    }
}
