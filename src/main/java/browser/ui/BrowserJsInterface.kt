package browser.ui

import android.webkit.JavascriptInterface
import java.io.IOException
import org.json.JSONException

/**
 * Every method is called from page JavaScript on a WebView thread, not on the main thread.
 */
interface BrowserJsInterface {
	/**
	 * The JSON strings that arrive may be malformed, and that surfaces as JSONException.
	 */
	@JavascriptInterface
	@Throws(JSONException::class)
	fun getPageInformation(str: String, str2: String, str3: String)

	@JavascriptInterface
	fun escapeHtml(str: String): String

	@JavascriptInterface
	fun showBottomSheet(str: String)

	@JavascriptInterface
	fun postExtBrowser(str: String, str2: String, str3: String)

	@JavascriptInterface
	fun log(str: String, str2: String)

	@JavascriptInterface
	fun recoveryCode(str: String)

	/**
	 * May throw IOException while producing the signature, and returns null when there is none.
	 */
	@JavascriptInterface
	@Throws(IOException::class)
	fun getSign(str: String): String?

	@JavascriptInterface
	fun sendRegister(str: String, str2: String, str3: String)

	@JavascriptInterface
	fun callback(str: String)

	@JavascriptInterface
	fun reportEvent(str: String)

	@JavascriptInterface
	fun sendPost(str: String, str2: String, str3: String)

	@JavascriptInterface
	fun showSmile(str: String, str2: String)

	@JavascriptInterface
	fun showNote(str: String)
}
