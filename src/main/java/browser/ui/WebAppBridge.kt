/*
 * Exposes methods to page JavaScript through @JavascriptInterface and turns each call into either
 * a callback string or a typed event for the CallbackDispatcher. Signing and HTML conversion are
 * delegated to the Signer and KtmlConverter passed to the constructor. Payloads are parsed here:
 * JSON goes through org.json or JsonUtils, and the recovery-code string is split by hand.
 */
package browser.ui

import android.util.Log
import android.webkit.JavascriptInterface
import analytics.AnalyticsEvent
import app.ktml.KtmlDocument
import app.webview3.JsonUtils
import app.link.CallbackDispatcher
import app.link.ItemPosition
import app.link.LinkItem
import app.link.NoteAction
import app.link.PostRequest
import app.link.RecoveryCodeEvent
import app.link.ResultEvent
import app.menu.RequestInfo
import app.menu.Signer
import app.webview.KtmlConverter
import org.json.JSONException
import org.json.JSONObject

/**
 * Бридж JavaScript-вызовов.
 */
class WebAppBridge(  private val controller: CallbackDispatcher,
                     private val signManager: Signer, private val converter: KtmlConverter
) : BrowserJsInterface {
    @JavascriptInterface
    override fun callback(callback: String) {
        controller.dispatchCallback(callback)
    }

    /** Вызывает функцию `convert` из объекта `converter`. */
    @JavascriptInterface
    override fun escapeHtml(html: String): String = converter.convert(KtmlDocument(html)).html

    /** Вызывает callback-метод с информацией о странице. */
    @JavascriptInterface
    override fun getPageInformation(action: String, scroll: String, postparams: String) {
        // Wrapping the three arguments in a JSONObject lets its toString escape quotes before the
        // text is appended to the callback prefix.
        val pageEvent = JSONObject()
        pageEvent.put("action", action)
        pageEvent.put("scroll", scroll)
        pageEvent.put("postparams", postparams)
        controller.dispatchCallback("js: pageinformation: $pageEvent")
    }

    /** Возвращает подпись для заданного параметра `params`. */
    @JavascriptInterface
    override fun getSign(params: String): String = signManager.getSign(params)

    /** Логирование. */
    @JavascriptInterface
    override fun log(tag: String, text: String) {
        Log.v(tag, text)
        return
    }

    fun numberOfArithmeticSlices(nums: IntArray): Int {
        if (nums.size < 3) return 0
        var sum = 0
        // длина текущей арифметической последовательности
        var count = 2

        for (i in 2..< nums.size) {
            if (nums[i] - nums[i - 1] == nums[i - 1] - nums[i - 2]) {
                count++
                sum += count - 2
            } else {
                count = 2
            }
        }

        return sum
    }

    /**
     * Передаёт контроллеру ссылку [href] с данными POST.
     */
    @JavascriptInterface
    override fun postExtBrowser(href: String, jsonPostData: String, history: String) {
        // Post data that cannot be parsed becomes an empty list instead of stopping the dispatch.
        val postData = JsonUtils.parsePostData(jsonPostData) ?: emptyList()
        val useExternalBrowser = history == "1"

        controller.dispatch(LinkItem(href, postData))
    }

    @JavascriptInterface
    override fun recoveryCode(params: String) {
        /**
         * Разбирает параметры вида "ключ"="значение"&"ключ"="значение" и передаёт
         * контроллеру код восстановления (пустой, если его нет).
         */
        val prefixRemoved = params.removePrefix("\"")
        // Order matters here: the trailing & is removed before the trailing quote, so an input
        // ending in a quote followed by & loses both.
        val suffixRemoved = prefixRemoved.removeSuffix("&")
        val trimmed = suffixRemoved.removeSuffix("\"")

        // Example: the input "recovery_code"="abc"& is trimmed to recovery_code"="abc, which gives
        // one entry with key recovery_code and value abc.
        val entries = Regex("\"&\"").split(trimmed)

        // associate keeps the last value for a duplicate key. An entry without the quoted =
        // becomes both key and value, because substringBefore and substringAfter return the whole
        // string when the delimiter is missing.
        val result = entries.associate {
            val key = it.substringBefore("\"=\"")
            val value = it.substringAfter("\"=\"")
            key to value
        }
        // A missing key yields an empty code, so a RecoveryCodeEvent is dispatched on every call.
        controller.dispatch(RecoveryCodeEvent(code = result["recovery_code"] ?: ""))
    }

    /**
     * Разбирает событие аналитики из JSON и передаёт его контроллеру.
     * Если JSON разобрать не удалось, событие не отправляется.
     */
    @JavascriptInterface
    override fun reportEvent(reportEvent: String) {
        var event: AnalyticsEvent? = null
        try {
            // парсим JSON
            val json = JSONObject(reportEvent)

            // getString throws JSONException when name is absent, which drops the event; mask
            // defaults to 1 and params to an empty map.
            val name = json.getString("name")
            val mask = json.optInt("mask", 1)
            val paramsJson = json.optJSONObject("params")

            val params: Map<String, String> = paramsJson?.let { jsonObj ->
                jsonObj.keys().asSequence().associateWith { key ->
                    jsonObj.getString(key)
                }
            } ?: emptyMap()

            event = AnalyticsEvent(mask, name, params)
        } catch (e: JSONException) {
            // некорректный JSON: событие не отправляется
        }
        if (event != null) {
            controller.dispatch(ResultEvent(event))
        }
    }

    @JavascriptInterface
    override fun sendPost(href: String, postData: String, history: String) {
        /**
         * Передаёт контроллеру POST-запрос на [href] с данными [postData].
         */
        val postItems = JsonUtils.parsePostData(postData) ?: emptyList()
        // The history flag is true only for the exact string "1".
        controller.dispatch(PostRequest(href, postItems, "1" == history))
    }

    /**
     * href, params and postdata are inserted as given between the fixed percent-encoded separators
     * of the callback URL.
     */
    @JavascriptInterface
    override fun sendRegister(href: String, postdata: String, params: String) {
        /**
         * Передаёт в callback ссылку регистрации с параметрами.
         */
        controller.dispatchCallback("http://prefix/#%20%20%20%7Caction=register%20%20%7Chref=$href%20%20%7Cparam=$params%20%20%7Cpostdata=$postdata")
    }

    @JavascriptInterface
    override fun showBottomSheet(params: String) {
        /** Вызывает callback-метод с информацией о отображении BottomSheet. */
        controller.dispatchCallback("js: showBottomSheet $params")
    }

    /**
     * When parseBadge returns null the method returns early, and nothing is dispatched.
     */
    @JavascriptInterface
    override fun showNote(jsonNote: String) {
        /** Передаёт контроллеру заметку, разобранную из JSON. */
        val requestInfo: RequestInfo = JsonUtils.parseBadge(jsonNote) ?: return

        controller.dispatch(NoteAction(requestInfo))
    }

    @JavascriptInterface
    override fun showSmile(id: String, pos: String) {
        /**
         * Передаёт контроллеру смайлик [id] и позицию [pos].
         */
        controller.dispatch(ItemPosition(id, pos))
    }

}
