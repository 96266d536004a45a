/*
 * Turns response headers into UI actions and adds headers to OkHttp requests. It also holds fixed
 * attribute id arrays and a TLS version lookup. parseHeaders lower-cases every header name and
 * maps each recognised name to a SealedAction, dropping the rest. Some headers, such as the menu
 * actions, icons and title, are read only as companions of another header and produce no action of
 * their own. All the logic sits in the companion object, so callers use it statically, while the
 * class itself implements BillingResultListener.
 */
package app.menu

import app.webview.AccentColorAction
import app.webview.BackgroundColorAction
import app.webview.ExitAction
import app.webview.FlagAction
import app.webview.LinkColorAction
import app.webview.LoadUrlAction
import app.webview.NamedAction
import app.webview.OpenLinkAction
import app.webview.ResetAction
import app.webview.ResultAction
import app.webview.SealedAction
import app.webview.SetTextAction
import app.webview.ShowTextAction
import app.webview.TextColorAction
import app.webview.TitledListAction
import app.webview.ToggleAction
import app.webview.UrlAction
import app.webview.VisibilityAction
import billing.BillingResultListener
import com.android.billingclient.api.BillingResult
import okhttp3.Request.Builder as RequestBuilder
import okhttp3.TlsVersion as RightElementClickListener
import me.zennovex.galachat.R
import java.util.Locale

class ParserUtils : BillingResultListener {

    override fun onBillingResult(billingResult: BillingResult, list: MutableList<*>?) {
        
    }
    
    companion object {
        /**
         * Adds each header with a non-null value through OkHttp's addHeader, which appends rather
         * than replaces. A name already on the builder is therefore sent twice. Headers with null
         * values are skipped.
         */
        fun applyHeaders(requestBuilder: RequestBuilder, headers: Map<String, String?>) {
            for (name in headers.keys) {
                val value = headers[name]
                if (value != null) {
                    requestBuilder.addHeader(name, value)
                }
            }
        }

        /**
         * Input pairs are (name, value). When a name appears more than once, in any mix of cases,
         * the last value wins, and each name keeps the position where it first appeared. Unknown
         * names become ExitAction and are filtered out at the end, so an empty or fully unknown
         * list yields an empty result.
         */
        fun parseHeaders(headers: List<Pair<String, String>>): ArrayList<SealedAction> {
            // Keyed in lower case, as the names are matched and looked up below (HTTP/1.1 keeps the sent case).
            val headersMap = headers.associate { it.first.lowercase(Locale.ROOT) to it.second }
            val actions = headersMap.map {
                val name = it.key.lowercase(Locale.ROOT)
                val value = it.value
                when (name) {
                    "X-Pull-To-Refresh".lowercase(Locale.ROOT) -> {
                        UrlAction(value)
                    }
                    "X-Reg-Id".lowercase(Locale.ROOT) -> {
                        // Throws NumberFormatException if the id is not a plain integer. Nick and
                        // password come from their own headers and default to empty. For example,
                        // X-Reg-Id "42" with no X-Reg-Nick gives ResultAction(42, "", pass).
                        ResultAction(value.toInt(),
                            headersMap["X-Reg-Nick".lowercase(Locale.ROOT)] ?: "",
                            headersMap["X-Reg-Pass".lowercase(Locale.ROOT)] ?: "")
                    }
                    "X-Reg-Page".lowercase(Locale.ROOT) -> {
                        // Only the exact strings "1" and "true" mean true, so "True", "yes" or ""
                        // give false. The next two flags follow the same rule.
                        FlagAction(value == "1" || value == "true")
                    }
                    "X-ActionBar-Fixed".lowercase(Locale.ROOT) -> {
                        ToggleAction(value == "1" || value == "true")
                    }
                    "X-ActionBar-Extended".lowercase(Locale.ROOT) -> {
                        VisibilityAction(value == "1" || value == "true")
                    }
                    "X-ActionBar-Title".lowercase(Locale.ROOT) -> {
                        ShowTextAction(value)
                    }
                    "X-ActionBar-Title-Color".lowercase(Locale.ROOT) -> {
                        AccentColorAction(value)
                    }
                    "X-ActionBar-SubTitle".lowercase(Locale.ROOT) -> {
                        SetTextAction(value)
                    }
                    "X-ActionBar-SubTitle-Color".lowercase(Locale.ROOT) -> {
                        LinkColorAction(value)
                    }
                    "X-ActionBar-Icon".lowercase(Locale.ROOT) -> {
                        LoadUrlAction(value)
                    }
                    "X-ActionBar-Menu-Items".lowercase(Locale.ROOT) -> {
                        // Null when the X-ActionBar-Menu-Actions header is absent, which gives an
                        // empty menu even if items are sent.
                        val menuActions =
                            if (headersMap["X-ActionBar-Menu-Actions".lowercase(Locale.ROOT)] != null)
                                headersMap["X-ActionBar-Menu-Actions".lowercase(Locale.ROOT)]
                            else
                                null

                        // Null when X-ActionBar-Menu-Icons is absent, in which case no item gets
                        // an icon.
                        val menuIcons =
                            if (headersMap["X-ActionBar-Menu-Icons".lowercase(Locale.ROOT)] != null)
                                headersMap["X-ActionBar-Menu-Icons".lowercase(Locale.ROOT)]
                            else
                                null

                        val menu = if (menuActions != null) {
                            // The titles (split on ':') and the icons (split on '~') need an entry
                            // for every action index, or get(index) throws
                            // IndexOutOfBoundsException. Extra titles or icons are ignored.
                            val menuItemsList = value.split(":")
                            val menuIconsList = menuIcons?.split("~")
                            // Actions are separated by ':' unless it is followed by '/', as in URLs
                            val menuActionsList = menuActions.split(Regex(":(?![/])"))
                            val menuItems = menuActionsList.mapIndexed { index, item ->
                                val actionAndArgument = item.split(" ").let {
                                    when {
                                        it.size == 1 -> {
                                            if (it[0] == "-")
                                                Pair("-", "")
                                            else
                                                Pair("", "")
                                        }
                                        it.size >= 2 -> Pair(it[0].lowercase(Locale.ROOT), it[1])
                                        else -> Pair("get", item)
                                    }
                                }
                                val action = actionAndArgument.first
                                val argument = actionAndArgument.second
                                val listIcon =
                                    if (argument.contains("~")) {
                                        val iconParts = argument.split("~")
                                        when {
                                            iconParts.size > 1 -> {
                                                when {
                                                    iconParts.size == 2 -> ListIcon(text = iconParts[1])
                                                    iconParts.size == 3 -> ListIcon(text = iconParts[1],
                                                        btnYes = iconParts[2])
                                                    else -> ListIcon(text = iconParts[1], btnYes = iconParts[2], btnNo = iconParts[3])
                                                }
                                            }
                                            else -> null
                                        }
                                    } else {
                                        null
                                    }
                                MenuItem2(menuItemsList[index],
                                    menuIconsList?.get(index),
                                    ListAction(action, argument, "", ""),
                                    listIcon)
                            }
                            menuItems
                        } else {
                            emptyList()
                        }
                        // The title comes from X-ActionBar-Menu-Title, or is empty when that
                        // header is absent.
                        TitledListAction(
                            headersMap["X-ActionBar-Menu-Title".lowercase(Locale.ROOT)]
                                ?: "",
                            menu)
                    }
                    "X-ActionBar-Url".lowercase(Locale.ROOT) -> {
                        OpenLinkAction(value)
                    }
                    "X-ActionBar-Background-Color".lowercase(Locale.ROOT) -> {
                        BackgroundColorAction(value)
                    }
                    "X-ActionBar-Mask-Color".lowercase(Locale.ROOT) -> {
                        TextColorAction(value)
                    }
                    "X-Galaxy-Menu-Section".lowercase(Locale.ROOT) -> {
                        NamedAction(value)
                    }
                    "X-Galaxy-Js-Loader-Control".lowercase(Locale.ROOT) -> {
                        // Emitted whatever the header's value is.
                        ResetAction
                    }
                    else -> {
                        // Unrecognised headers land here and are removed by the filter below,
                        // including companion headers read above such as X-Reg-Nick and
                        // X-ActionBar-Menu-Title.
                        ExitAction
                    }
                }
            }
            return actions.filter { it !is ExitAction } as ArrayList<SealedAction>
        }

        val NO_IDS = IntArray(0)
        /**
         * Fixed arrays of attribute ids, kept in this order. COLOR_ALPHA_LSTAR and FONT_FAMILY
         * list the platform android.R attributes before the app's own R ones.
         */
        val PROGRESS_VIEW_STYLEABLE = intArrayOf(R.attr.pv_autostart,
            R.attr.pv_circular,
            R.attr.pv_progress,
            R.attr.pv_progressMode,
            R.attr.pv_progressStyle,
            R.attr.pv_secondaryProgress)
        val COLOR_ALPHA_LSTAR = intArrayOf(android.R.attr.color,
            android.R.attr.alpha,
            android.R.attr.lStar,
            R.attr.alpha,
            R.attr.lStar)
        val FONT_PROVIDER = intArrayOf(R.attr.fontProviderAuthority,
            R.attr.fontProviderCerts,
            R.attr.fontProviderFetchStrategy,
            R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage,
            R.attr.fontProviderQuery,
            R.attr.fontProviderSystemFontFamily)
        val FONT_FAMILY = intArrayOf(android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings,
            R.attr.font,
            R.attr.fontStyle,
            R.attr.fontVariationSettings,
            R.attr.fontWeight,
            R.attr.ttcIndex)
        val GRADIENT = intArrayOf(android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.type,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.gradientRadius,
            android.R.attr.tileMode,
            android.R.attr.centerColor,
            android.R.attr.startX,
            android.R.attr.startY,
            android.R.attr.endX,
            android.R.attr.endY)
        val GRADIENT_COLOR_ITEM =
            intArrayOf(android.R.attr.color,
            android.R.attr.offset)

        /**
         * Maps a TLS name to a RightElementClickListener constant. A name that matches no branch
         * reaches the throw below, with the name in the message.
         */
        fun parseTlsVersion(javaName: String): RightElementClickListener {
            // Each name is matched by its hash code first, then by its text
            when (javaName.hashCode()) {
                79201641 -> if (javaName == "") return RightElementClickListener.SSL_3_0
                79923350 -> if (javaName == "") return RightElementClickListener.TLS_1_0
                -503070503 -> if (javaName == "") return RightElementClickListener.TLS_1_1
                -503070502 -> if (javaName == "") return RightElementClickListener.TLS_1_2
                -503070501 -> if (javaName == "") return RightElementClickListener.TLS_1_3
            }
            throw IllegalArgumentException("Unexpected TLS version: $javaName")
        }
    }
}
