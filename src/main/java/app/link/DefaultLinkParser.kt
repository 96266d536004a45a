/*
 * Turns callback strings into Action values. parseCallback drops a leading "http:" and its
 * slashes, then sends "prefix" strings to parsePrefix, "js:" strings to parseScript and all others
 * to parseHref. parsePrefix builds a decoded key-value map that parseMapAction and
 * parseNamedAction map to an action, which may be wrapped in a confirm dialog. The constructor's
 * function parameters do URL decoding, post-data caching and the parsing of bottom sheets, page
 * info, list actions and loaded pages. Their results are cast to the expected types, so a result
 * of the wrong type throws ClassCastException.
 */
package app.link

import app.menu.BottomSheet
import app.menu.KeyValuePart
import app.menu.ListAction
import app.menu.ListIcon
import app.menu.Menu2
import app.menu.MenuItem2
import app.page.PageInformation
import app.webview.LoadedPage
import java.net.URLDecoder

class DefaultLinkParser(private val decoder: (String) -> Any?, private val pageResolver: (String) -> Any?, private val postDataCache: (String) -> Any?, private val bottomSheetParser: (String) -> Any?, private val pageInfoParser: (String) -> Any?, private val lstActionParser: (String) -> Any?, private val endPageLoadingParser: (String) -> Any?) : CallbackParser {
    /**
     * A lone "-" means back and a single token is a plain URL; otherwise the first token is a verb
     * whose leading "-" makes a PlanetEntry inactive. For example, "-join abc" gives the verb
     * "JOIN" and PlanetEntry(decoded "abc", _active = false). Recovery is allowed when history is
     * null or "1".
     */
    private fun parseHref(href: String?, history: String?): Action {
        if (href == null) return Blank
        val split = href.split("\\s+|%20".toRegex()).toMutableList()
        if (split[0] == "-") return BackEvent
        val canRecover = history == null || history == "1"
        if (split.size == 1) return UrlFlag(split[0], canRecover)
        val freeze = split[0].startsWith("-")
        if (freeze) split[0] = split[0].substring(startIndex = 1)
        split[0] = split[0].uppercase()
        // For JOIN, each "%%" becomes "%25%" before decoding, so the first '%' is kept as a
        // literal percent sign.
        return when (split[0]) {
            "UPDATE", "GET" -> UrlFlag(split[1], canRecover)
            "JOIN" -> PlanetEntry(decoder.invoke(split[1].replace("%%".toRegex(), "%25%")) as String, _active = !freeze)
            "POST" -> UrlToggle(split[1], canRecover)
            else -> Blank
        }
    }

    /**
     * A non-null cache result is returned as is. On a miss, "\"a\"=\"1\"&\"b\"=\"2\"" loses its
     * outer quotes and splits into [KeyValuePart(a,1), KeyValuePart(b,2)]. A pair without "="
     * between quotes yields the whole text as both key and value, and empty input yields one empty
     * pair.
     */
    private fun parsePostData(postData: String): List<KeyValuePart> {
        val postDatabuilder = StringBuilder(postData)
        if (postDatabuilder.endsWith("&")) postDatabuilder.deleteCharAt(postDatabuilder.length - 1)
        val cachedData = postDataCache.invoke(postDatabuilder.toString()) as List<KeyValuePart>?
        if (cachedData != null) return cachedData
        // Fallback: pairs written as "key"="value" and joined by &
        val separeted = postDatabuilder.toString().removePrefix("\"").removeSuffix("&").removeSuffix("\"")
        val pairs = separeted.split("\"&\"")
        return pairs.map { KeyValuePart(it.substringBefore("\"=\""), it.substringAfter("\"=\"")) }
    }

    override fun parseCallback(callback: String): Action {
        val builder = StringBuilder(callback)
        // The "http:" prefix is removed only to detect the prefix or js: forms; the fallback
        // receives the unmodified callback.
        if (builder.startsWith("http:")) {
            builder.delete(0, 5)
            while (builder.startsWith("/")) builder.deleteCharAt(0)
        }
        val cleaned = builder.toString()
        return when {
            cleaned.startsWith("prefix") -> parsePrefix(cleaned)
            cleaned.startsWith("js:") -> parseScript(cleaned)
            else -> parseHref(callback, null)
        }
    }

    private fun parsePrefix(text: String): Action {
        // Segments are separated by two spaces (literal or "%20%20") followed by "|" (literal or
        // "%7C").
        val split = text.split("%20%20\\||\\ \\ \\||%20%20%7C".toRegex())
        // Segments that start with "prefix", are blank or lack '=' are dropped, and each kept one
        // splits at its first '='. In toMap, a later duplicate key overwrites an earlier one.
        val mapped = split.filter { !it.startsWith("prefix") && it.isNotBlank() && it.contains("=") }.map {
            val param = it.substringBefore("=")
            val replaced = it.substringAfter("=")
            // A trailing '%' is completed to "%25" before decoding
            val value = replaced.replace("%%".toRegex(), "%25%").replace("+", "%2B").let { escaped -> if (escaped.endsWith("%")) escaped + "25" else escaped }
            val decoded = decoder.invoke(value) as String
            param to decoded
        }.toMap()
        var action = parseMapAction(mapped)
        // "prefix  |action=back  |confirm=Sure?" gives DialogEvent(AcceptEvent, "Sure?", null,
        // null), assuming the decoder leaves those values unchanged.
        if ("confirm" in mapped) action = DialogEvent(action, mapped["confirm"] ?: "", mapped["btn_yes"], mapped["btn_no"])
        return action
    }

    /**
     * The keys are checked in a fixed order: action, then lst_action, then hint, then href.
     */
    private fun parseMapAction(map: Map<String, String>): Action { return when {
        "action" in map -> parseNamedAction((map["action"] ?: return Blank).lowercase(), map)
        "lst_action" in map -> parseLstAction(map)
        "hint" in map -> NamedPair(map["title"] ?: "", map["hint"] ?: "")
        "href" in map -> parseHref(map["href"], map["history"])
        else -> Blank
    } }

    /**
     * The name is already lowercased. A missing href yields Blank in every branch that needs one.
     */
    private fun parseNamedAction(name: String, map: Map<String, String>): Action { return when (name) {
        "post" -> {
            val href = map["href"] ?: return Blank
            val postData = map["postdata"]
            // Elvis binds tighter than ==, so this is true only when history is "1"; a missing
            // history counts as "0".
            val loadMime = map["history"] ?: "0" == "1"
            if (postData.isNullOrBlank()) UrlToggle(href, loadMime)
            else PostRequest(href, parsePostData(postData), loadMime)
        }
        "pickphoto", "pick_photo" -> {
            val href = map["href"] ?: return Blank
            val post = parsePostData(map["data"] ?: "")
            val loadMime = map["history"] ?: "0" == "1"
            PromptRequest(href, post, loadMime)
        }
        "sms" -> NestedAction(LabelPair(map["phone"] ?: "", map["code"] ?: ""))
        "offerwall", "offer_wall" -> TextAction(map["param"] ?: "")
        "google_billing", "billing" -> OpenUrl(map["param"] ?: "")
        "extlinkpost" -> {
            val href = map["href"] ?: return Blank
            val postData = map["postdata"]
            if (postData != null) LinkItem(href, parsePostData(postData))
            else FlaggedText(href, map["history"] ?: "0" == "1")
        }
        "extlink" -> {
            val href = map["href"] ?: return Blank
            TextEvent(href)
        }
        "hint" -> {
            val href = map["text"] ?: return Blank
            NamedPair(map["title"] ?: "", href)
        }
        "back" -> AcceptEvent
        "quit" -> ShowEvent
        "register" -> {
            val postData = map["postdata"]
            val href = map["href"] ?: return Blank
            val reg_auth_code = map["param"] ?: ""
            if (postData.isNullOrBlank()) KeyValueEvent(href, reg_auth_code)
            else {
                // The auth code from "param" is added as an extra post field, and the history flag
                // is always false on this path.
                val post = parsePostData(postData).toMutableList().apply { add(KeyValuePart("reg_auth_code", reg_auth_code)) }
                PostRequest(href, post, false)
            }
        }
        "client_settings", "clientsettings" -> CloseEvent
        "photo" -> {
            val href = map["href"] ?: return Blank
            val post = parsePostData(map["data"] ?: "")
            val loadMime = map["history"] ?: "0" == "1"
            SendRequest(href, post, loadMime)
        }
        "-", "exit" -> BackEvent
        "join" -> {
            val href = map["href"] ?: return Blank
            val trigger = map["focus"] ?: "0"
            val key = URLDecoder.decode(href)
            // A non-numeric "focus" throws NumberFormatException from toInt.
            PlanetEntry(key, trigger.toInt())
        }
        "recover" -> RecoverEvent
        "user" -> Dismiss
        "ios_invite", "share" -> StringPair(map["text"] ?: "", map["link"] ?: "")
        "rate_app", "rateapp" -> UpdateEvent
        "rate_app2", "rateapp2" -> RateAppDialogAction
        "os_app_settings" -> FinishEvent
        "os_app_notification_settings" -> ResetEvent
        else -> UrlFlag(map["href"] ?: return Blank, map["history"] ?: "1" == "1")
    } }

    private fun parseLstAction(map: Map<String, String>): Action {
        val stringNames = map["lst"]?.run { split(":") } ?: emptyList()
        val listActions = map["lst_action"]?.run { split(":(?![/])".toRegex()) } ?: emptyList()
        val formatedActionNames = listActions.map {
            val actions = it.split(" ")
            // "-" alone becomes a separator entry, and a single token is a get target. Otherwise
            // the first word is the lowercased verb and the remaining words form the href.
            if (actions.size == 1) {
                if (actions[0] == "-") ListAction("-", "", "", "")
                else ListAction("get", actions[0], "", "")
            } else ListAction(actions[0].lowercase(), actions.subList(1, actions.size).joinToString(" "), "", "")
        }
        val icons = map["lst_ic"]?.run { split("~") }
        val title = map["title"]
        val menuitems = stringNames.mapIndexed { index, s ->
            var action = formatedActionNames[index]
            var iconObj: ListIcon? = null
            // An href such as "a~ic~d" is unpacked into label "a" and ListIcon("ic", "d", null);
            // it must contain at least one '~'.
            if ('~' in action.href) {
                val parts = action.href.split("~".toRegex())
                val label = parts[0]
                val icon = parts[1]
                val desc = if (parts.size > 2) parts[2] else null
                val font = if (parts.size > 3) parts[3] else null
                action = ListAction(action.action, label, "", "")
                iconObj = ListIcon(icon, desc, font)
            }
            val link = icons?.get(index)
            return@mapIndexed MenuItem2(s, link, action, iconObj)
        }
        return MenuHolder(Menu2(title ?: "", menuitems))
    }
    private fun parseScript(text: String): Action {
        val formatedtext = text.trim()
        // split[1] is the command after "js:", which assumes a space follows the prefix; for
        // example, "js: goto: /page" gives UrlFlag("/page").
        val split = formatedtext.split("\\s+|%20".toRegex())
        return when {
            split[1] == "endPageLoading" -> {
                val parsedAction = endPageLoadingParser.invoke(split.subList(2, split.size).joinToString(" ")) as LoadedPage
                PageInfoEvent(parsedAction)
            }
            split[1] == "pageinformation:" -> {
                val parsedAction = pageInfoParser.invoke(split.subList(2, split.size).joinToString(" ")) as PageInformation? ?: return Blank
                ActionRequest(parsedAction)
            }
            split[1] == "goto:" -> UrlFlag(split[2])
            split[1] == "refresh:" ->if(split.size > 2) UrlFlag(split[2]) else PauseEvent
            // Two argument tokens are required after the command.
            split[1] == "showsmiles" -> ItemPosition(split[2], split[3])
            split[1] == "send:" -> {
                // The rejoined arguments are trimmed of all characters up to and including the
                // space character.
                val item = split.subList(2, split.size).joinToString(" ").trim { it <= ' ' }
                CommandEvent(item)
            }
            split[1] == "ajaxRequest" -> Blank
            split[1] == "ajax:" -> Blank
            split[1] == "showNotifier" -> Blank
            split[1] == "lstAction" -> {
                val lstParsed = lstActionParser.invoke(split.subList(2, split.size).joinToString(" ")) as Menu2
                MenuHolder(lstParsed)
            }
            split[1] == "showBottomSheet" -> {
                // The raw text after the command is passed on, so spacing inside the payload is
                // kept. A null result gives Blank, and a sheet whose action is "post" is wrapped
                // in NestedAction.
                val bsBuilder = bottomSheetParser.invoke(text.substringAfter("js: showBottomSheet").trim()) as BottomSheet? ?: return Blank
                val action = BottomSheetAction(bsBuilder)
                if (bsBuilder.action == "post") NestedAction(action) else action
            }
            split[1] == "hidePageLoader" -> Idle
            else -> Blank
        }
    }
}
