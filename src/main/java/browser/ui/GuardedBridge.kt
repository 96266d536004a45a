/*
 * Forwards every page-view callback unchanged to a wrapped PageView, and for ten of them
 * (parameter changes, refresh, SMS code submit, links, text links, parsed posts, href posts, post
 * forms, onParam and resume) also runs a follow-up action. The follow-up always runs after the
 * delegate call, never before, so it acts on whatever state the delegate has just changed.
 */
package browser.ui

import app.menu.BottomSheet
import app.menu.MessageBox
import app.menu.Note
import app.webview.DefaultPageView
import app.webview.PageView

/**
 * delegate receives every call; afterAction is a shared, argument-free hook invoked only from the
 * methods below that call it explicitly.
 */
internal class GuardedBridge(
    private val delegate: PageView,
    private val afterAction: () -> Unit,
) : DefaultPageView() {
    override fun onParamChange(param: String) {
        delegate.onParamChange(param)
        // Runs only if the delegate returns normally; an exception from delegate.onParamChange
        // skips the hook, and the same holds for every other follow-up call here.
        afterAction()
    }

    /**
     * Page-finished is forwarded without the follow-up, as are onPause, onStop and onClose.
     */
    override fun onPageFinished() {
        delegate.onPageFinished()
    }

    override fun onLogin(id: Int, nick: String, password: String) {
        delegate.onLogin(id, nick, password)
    }

    override fun onEvent(event: analytics.AnalyticsEvent) {
        delegate.onEvent(event)
    }

    override fun openPost(url: String, postdata: List<String>, addToPostList: Boolean) {
        delegate.openPost(url, postdata, addToPostList)
    }

    override fun onRefresh() {
        delegate.onRefresh()
        afterAction()
    }

    override fun onCommand(cmd: String) {
        delegate.onCommand(cmd)
    }

    override fun onFormSubmit(msgBox: MessageBox) {
        delegate.onFormSubmit(msgBox)
    }

    override fun onSmsCodeSubmit(phone: String, code: String, smsCode: String) {
        delegate.onSmsCodeSubmit(phone, code, smsCode)
        afterAction()
    }

    override fun onLink(href: String) {
        delegate.onLink(href)
        afterAction()
    }

    override fun onItemSelected(index: Int, planetName: String) {
        delegate.onItemSelected(index, planetName)
    }

    override fun onClick(bottomSheet: BottomSheet) {
        delegate.onClick(bottomSheet)
    }

    override fun onTextLink(text: String, link: String) {
        delegate.onTextLink(text, link)
        afterAction()
    }

    override fun onReload() {
        delegate.onReload()
    }

    override fun onSubmit(note: Note) {
        delegate.onSubmit(note)
    }

    override fun onPostData(title: String, menu: List<String>) {
        delegate.onPostData(title, menu)
    }

    /**
     * A null inserter is passed on unchanged; no check happens here.
     */
    override fun onResponse(inserter: SmileInserter?) {
        delegate.onResponse(inserter)
    }

    override fun onParsePost(href: String, parsePostData: List<Pair<Int, ByteArray>>) {
        delegate.onParsePost(href, parsePostData)
        afterAction()
    }

    override fun onHrefPost(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean) {
        delegate.onHrefPost(href, postdata, addToPostList)
        afterAction()
    }

    override fun recoveryCode(code: String) {
        delegate.recoveryCode(code)
    }

    override fun onParam(param: String) {
        delegate.onParam(param)
        afterAction()
    }

    override fun onStop() {
        delegate.onStop()
    }

    override fun onOpenUrl(url: String, newTab: Boolean) {
        delegate.onOpenUrl(url, newTab)
    }

    /**
     * Resume triggers the follow-up while onPause does not, so each resume re-runs the hook.
     */
    override fun onResume() {
        delegate.onResume()
        afterAction()
    }

    override fun onPause() {
        delegate.onPause()
    }

    override fun onRetry() {
        delegate.onRetry()
    }

    override fun onClose() {
        delegate.onClose()
    }

    override fun onPostForm(href: String, postdata: List<Pair<Int, ByteArray>>, addToPostList: Boolean) {
        delegate.onPostForm(href, postdata, addToPostList)
        afterAction()
    }

    /**
     * The nullable hint, initial value and callback are forwarded unchanged.
     */
    override fun onRegister(text: String, hint: String?, initialValue: String?, callback: ((String) -> Unit)?) {
        delegate.onRegister(text, hint, initialValue, callback)
    }
}
