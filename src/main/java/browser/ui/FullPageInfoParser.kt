/*
 * Reads the page height, scroll offset, refresh-on-back flag and notes from one JSON object; a
 * string that is not a JSON object returns zeros, false and a null notification.
 */
package browser.ui

import app.webview3.JsonUtils
import app.menu.PlaceholderReplacer
import app.menu.RequestInfo
import app.webview.FullPageInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Parses the full page-load JSON into a [FullPageInfo] and registers the host-link
// replacements. Values read before a JSON error are kept.
internal object FullPageInfoParser : (String) -> FullPageInfo {
    override fun invoke(paramsString: String): FullPageInfo {
        val replacer = PlaceholderReplacer()
        replacer.addReplacement("huya", "https://portal.example/services/?")
        var pageheight = 0
        var scrollY = 0
        var forceRefresh = false
        var notification: RequestInfo? = null
        try {
            val paramsJson = JSONObject(paramsString)
            pageheight = paramsJson.optInt("body-offset-height", 0)
            scrollY = paramsJson.optInt("body-scroll-top", 0)
            // Only the integer 1 sets forceRefresh; a missing key or any other number leaves it
            // false.
            forceRefresh = paramsJson.optInt("refresh-on-back", 0) == 1
            val htmlObj: JSONObject = paramsJson.optJSONObject("hlinks") ?: JSONObject()
            val it: Iterator<String> = htmlObj.keys()
            while (it.hasNext()) {
                val key: String = it.next()
                replacer.addReplacement(key, htmlObj.getString(key))
            }
            val notesArray = paramsJson.optJSONArray("notes") ?: JSONArray()
            // Each note overwrites the previous one, so only the last entry in notes survives; an
            // empty or missing array leaves notification null.
            for (i in 0 until notesArray.length()) {
                notification = JsonUtils.parseBadge(notesArray.getString(i))
            }
        } catch (e: JSONException) {
        }
        // An error in hlinks or notes still returns the height, scroll and flag already read.
        return FullPageInfo(pageheight, scrollY, notification, forceRefresh)
    }
}
