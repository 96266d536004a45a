/*
 * Declares the methods that a page shown in a WebView can call through a JavaScript bridge. Each
 * method is marked @JavascriptInterface, which Android requires before script can reach it. Every
 * argument arrives from the page as a String, and only escapeHtml and getSign hand a value back to
 * the script.
 */
package browser.ui

import android.webkit.JavascriptInterface
import java.io.IOException
import org.json.JSONException

interface BrowserJsInterface {
	@JavascriptInterface
	@Throws(JSONException::class)
	fun getPageInformation(action: String, scroll: String, postparams: String)

	@JavascriptInterface
	fun escapeHtml(html: String): String

	@JavascriptInterface
	fun showBottomSheet(params: String)

	@JavascriptInterface
	fun postExtBrowser(href: String, jsonPostData: String, history: String)

	@JavascriptInterface
	fun log(tag: String, text: String)

	@JavascriptInterface
	fun recoveryCode(params: String)

	/**
	 * Can return null to the page, and declares IOException for callers written in Java.
	 */
	@JavascriptInterface
	@Throws(IOException::class)
	fun getSign(params: String): String?

	@JavascriptInterface
	fun sendRegister(href: String, postdata: String, params: String)

	@JavascriptInterface
	fun callback(callback: String)

	@JavascriptInterface
	fun reportEvent(reportEvent: String)

	@JavascriptInterface
	fun sendPost(href: String, postData: String, history: String)

	@JavascriptInterface
	fun showSmile(id: String, pos: String)

	@JavascriptInterface
	fun showNote(jsonNote: String)
}
