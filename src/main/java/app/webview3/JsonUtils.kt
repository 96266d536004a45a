/*
 * Converts between JSON and the app's menu and webview models. Incoming strings become a
 * BottomSheet, a RequestInfo badge, KeyValuePart post data, or SealedAction lists through
 * ParserUtils.parseHeaders. Going the other way, actions become header fields, parts become a post
 * body, and an HtmlPage becomes a request object whose headers come from toHeaders. The methods
 * share no state.
 */
package app.webview3

import app.menu.BottomSheet
import app.menu.KeyValuePart
import app.menu.ParserUtils
import app.menu.Part
import app.menu.RequestInfo
import app.webview.BackgroundColorAction
import app.webview.FlagAction
import app.webview.HtmlPage
import app.webview.LinkColorAction
import app.webview.LoadUrlAction
import app.webview.NamedAction
import app.webview.OpenLinkAction
import app.webview.ResetAction
import app.webview.SealedAction
import app.webview.SetTextAction
import app.webview.ShowTextAction
import app.webview.AccentColorAction
import app.webview.TextColorAction
import app.webview.TitledListAction
import app.webview.ToggleAction
import app.webview.UrlAction
import app.webview.VisibilityAction
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object JsonUtils {
    /**
     * Malformed JSON gives null. Blank strings become null, while action and pull-action default
     * to "get"; the action is kept in lowercase, the form its readers compare.
     */
    fun parseBottomSheet(bottomSheet: String): BottomSheet? {
        try {
            val jsonObject = JSONObject(bottomSheet)
            val href = jsonObject.optString("href")
            val content = jsonObject.optString("content")
            val action = jsonObject.optString("action")
            val postData = jsonObject.optJSONObject("postdata")
            val pullHref = jsonObject.optString("pull-href")
            val pullAction = jsonObject.optString("pull-action")
            val history = jsonObject.optString("history")
            val height = jsonObject.optInt("height")

            // parsePostData returns null only on a JSONException; the constructor call below then
            // substitutes an empty list.
            val parts = if (postData != null) parsePostData(postData.toString()) else emptyList()

            // A blank history defaults to "0" when pull-action is exactly "post" (compared
            // case-sensitively, since pull-action is not lowercased) and to "1" otherwise. A
            // missing height is 0, as optInt returns.
            return BottomSheet(
                if (href.isNullOrBlank()) null else href,
                if (content.isNullOrBlank()) null else content,
                if (action.isNullOrBlank()) "get" else action.lowercase(Locale.ROOT),
                parts ?: emptyList(),
                if (pullHref.isNullOrBlank()) null else pullHref,
                if (pullAction.isNullOrBlank()) "get" else pullAction,
                if (history.isNullOrBlank()) if (pullAction == "post") "0" else "1" else history,
                height
            )
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    fun jsonToPairs(json: JSONObject): ArrayList<SealedAction> {
        val pairs = mutableListOf<Pair<String, String>>()
        // Each key's value is read as a string, in the object's key order, and
        // ParserUtils.parseHeaders builds the actions from these pairs.
        for (key in json.keys()) {
            pairs.add(Pair(key, json.getString(key)))
        }
        return ParserUtils.parseHeaders(pairs)
    }

    fun parseBadge(json: String): RequestInfo? {
        // Malformed JSON is not caught here, so the JSONException reaches the caller.
        val jsonObject = JSONObject(json)
        val text = jsonObject.optString("text")
        val image = jsonObject.optString("image")
        val action = jsonObject.optString("action")
        val title = jsonObject.optString("title")
        val bgColorText = jsonObject.optString("bgcolor")
        // A missing delay becomes -1, so it stays distinct from an explicit delay of 0.
        val delay = if (jsonObject.has("delay")) jsonObject.optInt("delay") else -1
        val color = try {
            val bgColor = if (bgColorText.startsWith("#")) bgColorText.substring(1) else bgColorText
            // A leading # is stripped and the colour forced opaque, so "#336699" gives 0xFF336699.
            // An empty or non-hex bgcolor, or a value too large for Int, gives a null color.
            bgColor.toInt(16) or 0xFF000000.toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }
        return RequestInfo(delay, color, text, image, action, title)
    }

    fun parsePostData(json: String): ArrayList<KeyValuePart>? {
        // Any JSONException, even one raised part-way through, gives null rather than a partial
        // list.
        return try {
            val jsonObject = JSONObject(json)
            val keys = jsonObject.keys()
            val parts = ArrayList<KeyValuePart>()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.getString(key)
                parts.add(KeyValuePart(key, value))
            }
            parts
        } catch (e: JSONException) {
            null
        }
    }

    fun toHeaders(list: List<SealedAction>): JSONObject {
        val headers = JSONObject()

        // Pairs with blank values are dropped, and toMap keeps the last value when two actions
        // give the same key, before each pair is put into headers.
        headers.run {
            // Each action maps to zero or more header pairs; action types not listed here add
            // none.
            list.mapNotNull {
                when (it) {
                    is UrlAction -> listOf(Pair("X-Pull-To-Refresh", it.url))

                    is FlagAction -> listOf(Pair("X-Reg-Page", it.isFlag.toString()))
                    is ToggleAction -> listOf(Pair("X-ActionBar-Fixed", it.enabled.toString()))
                    is VisibilityAction -> listOf(Pair("X-ActionBar-Extended", it.visible.toString()))
                    is ShowTextAction -> listOf(Pair("X-ActionBar-Title", it.text))
                    is AccentColorAction -> listOf(Pair("X-ActionBar-Title-Color", it.color))
                    is SetTextAction -> listOf(Pair("X-ActionBar-SubTitle", it.text))
                    is LinkColorAction -> listOf(Pair("X-ActionBar-SubTitle-Color", it.color))
                    is LoadUrlAction -> listOf(Pair("X-ActionBar-Icon", it.url))
                    is TitledListAction -> {

                        val names = StringBuilder()
                        val actions = StringBuilder()
                        val icons = StringBuilder()

                        // Item texts and actions are joined with ':' and icons with '~', skipping
                        // blank icons. For example, items (A, a, i1) and (B, b, none) give "A:B",
                        // "a:b" and "i1".
                        it.items.forEach { item ->
                            names.append(item.text)
                            names.append(":")
                            actions.append(item.action)
                            actions.append(":")
                            if (!item.icon.isNullOrBlank()) {
                                icons.append(item.icon)
                                icons.append("~")
                            }
                        }
                        // Removes the trailing separator left by the loop; the emptiness checks
                        // stop an empty item list from failing here.
                        if (names.isNotEmpty()) names.deleteCharAt(names.length - 1)
                        if (actions.isNotEmpty()) actions.deleteCharAt(actions.length - 1)
                        if (icons.isNotEmpty())
                            icons.deleteCharAt(icons.length - 1)

                        listOf(
                            Pair("X-ActionBar-Menu-Title", it.title),
                        ).toMutableList().apply {
                            addAll(listOf(Pair("X-ActionBar-Menu-Items", names.toString())))
                            addAll(listOf(Pair("X-ActionBar-Menu-Actions", actions.toString())))
                            addAll(listOf(Pair("X-ActionBar-Menu-Icons", icons.toString())))
                        }
                    }
                    is OpenLinkAction -> listOf(Pair("X-ActionBar-Url", it.url))
                    is BackgroundColorAction -> listOf(Pair("X-ActionBar-Background-Color", it.color))
                    is TextColorAction -> listOf(Pair("X-ActionBar-Mask-Color", it.color))


                    is NamedAction -> {
                        listOf(Pair("X-Galaxy-Menu-Section", it.name))
                    }
                    is ResetAction -> {
                        listOf(Pair("X-Galaxy-Js-Loader-Control", "1"))
                    }
                    else -> emptyList()
                }
            }.flatten().filter { it.second.isNotBlank() }.toMap().forEach { (key: String, value: String) ->
                put(key, value)
            }
        }
        return headers
    }

    fun toPostJson(list: List<Part>): String {
        val json = JSONObject()
        list.forEach {
            // Only KeyValuePart entries are written; a repeated key keeps its last value, because
            // put replaces it.
            if (it is KeyValuePart) {
                json.put(it.key, it.value)
            }
        }
        return json.toString()
    }


    fun toRequestJson(html: HtmlPage): String {
        val json = JSONObject()
        // A JSONException stops at the failing field and is swallowed, so the result holds only
        // the fields put before it; history is always false.
        try {
            json.put("url", html.url);
            json.put("headers", toHeaders(html.features));
            json.put("history", false);
            json.put("scripts", html.scripts);
            json.put("orientation", html.orientation);
        } catch (_: JSONException) {

        }
        return json.toString()
    }
}
