package app.webview

import app.menu.BottomSheet
import app.menu.MessageBox
import app.menu.Note
import browser.ui.SmileInserter

/**
 * The host screen's side of the browser: what a page asks for through its links and the
 * galaBrowser bridge that the browser cannot do itself.
 */
interface PageView {
    /**
     * Every method must be implemented; DefaultPageView gives empty versions for hosts that handle
     * only some.
     */
    fun onParamChange(param: String)
    fun onPageFinished()
    fun onLogin(id: Int, nick: String, password: String)
    /**
     * postdata here is plain strings, unlike the Pair lists of onHrefPost and onPostForm.
     */
    fun openPost(url: String, postdata: List<String>, addToPostList: Boolean)
    fun onRefresh()
    fun onCommand(cmd: String)
    fun onFormSubmit(msgBox: MessageBox)
    fun onSmsCodeSubmit(phone: String, code: String, smsCode: String)
    fun onLink(href: String)
    fun onItemSelected(index: Int, planetName: String)
    fun onClick(bottomSheet: BottomSheet)
    fun onTextLink(text: String, link: String)
    fun onReload()
    fun onSubmit(note: Note)
    fun onPostData(title: String, menu: List<String>)
    /**
     * inserter may be null.
     */
    fun onResponse(inserter: SmileInserter?)
    fun onParsePost(href: String, parsePostData: List<Pair<Int, ByteArray>>)
    fun onHrefPost(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean)
    fun recoveryCode(code: String)
    fun onParam(param: String)
    fun onStop()
    fun onOpenUrl(url: String, newTab: Boolean)
    fun onResume()
    fun onPause()
    fun onPostForm(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean)
    /**
     * hint, initialValue and callback may each be null.
     */
    fun onRegister(text: String, hint: String?, initialValue: String?, callback: ((String) -> Unit)?)
    fun onEvent(event: analytics.AnalyticsEvent)
    fun userRegistration(id: Int, nick: String, password: String)
    fun submit(name: String, list: List<*>)
    fun refresh()
    /** The app's system settings. */
    fun onRetry()
    /** The app's notification settings. */
    fun onClose()
}
