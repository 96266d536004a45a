/*
 * Gives every PageView callback an empty body, so a host can extend this class and override only
 * the callbacks it handles. Every call it does not override is silently dropped. Nothing is
 * stored, and the calls need no particular order.
 */
package app.webview

import app.menu.BottomSheet
import app.menu.MessageBox
import app.menu.Note
import browser.ui.SmileInserter

/** A PageView that does nothing; hosts override what they handle. */
open class DefaultPageView : PageView {
    override fun onParamChange(param: String) {}
    override fun onPageFinished() {}
    override fun onLogin(id: Int, nick: String, password: String) {}
    /**
     * Post data arrives here as a list of strings, while onHrefPost and onPostForm take pairs of
     * an int and bytes; all three are ignored by default.
     */
    override fun openPost(url: String, postdata: List<String>, addToPostList: Boolean) {}
    override fun onRefresh() {}
    override fun onCommand(cmd: String) {}
    override fun onFormSubmit(msgBox: MessageBox) {}
    override fun onSmsCodeSubmit(phone: String, code: String, smsCode: String) {}
    override fun onLink(href: String) {}
    override fun onItemSelected(index: Int, planetName: String) {}
    override fun onClick(bottomSheet: BottomSheet) {}
    override fun onTextLink(text: String, link: String) {}
    override fun onReload() {}
    override fun onSubmit(note: Note) {}
    override fun onPostData(title: String, menu: List<String>) {}
    /**
     * A null inserter is accepted and, like any other value, ignored.
     */
    override fun onResponse(inserter: SmileInserter?) {}
    override fun onParsePost(href: String, parsePostData: List<Pair<Int, ByteArray>>) {}
    override fun onHrefPost(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean) {}
    override fun recoveryCode(code: String) {}
    override fun onParam(param: String) {}
    override fun onStop() {}
    override fun onOpenUrl(url: String, newTab: Boolean) {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onPostForm(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean) {}
    /**
     * The callback is never invoked here, so a caller that waits on it gets no answer unless the
     * host overrides onRegister.
     */
    override fun onRegister(text: String, hint: String?, initialValue: String?, callback: ((String) -> Unit)?) {}
    override fun onEvent(event: analytics.AnalyticsEvent) {}
    override fun userRegistration(id: Int, nick: String, password: String) {}
    override fun submit(name: String, list: List<*>) {}
    override fun refresh() {}
    override fun onRetry() {}
    override fun onClose() {}
}
