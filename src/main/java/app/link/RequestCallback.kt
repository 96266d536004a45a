package app.link

import app.webview.PageInfo
import java.io.IOException

/** The browser's side of the request dispatcher. */
interface RequestCallback {
    fun onLoadFinished()
    fun onLoadFailed(e: IOException)
    fun onHtmlLoaded(html: String)
    fun onPageParsed()
    fun onPageInfo(pageInfo: PageInfo)
    /**
     * RequestDispatcher.dispatch drops this result for both BackEvent and AcceptEvent.
     */
    fun back(): Boolean
    fun submitForm(url: String, history: Boolean)
    /** The page posts its form's fields to url in the external browser (galaBrowser.postExtBrowser). */
    fun postExtBrowser(url: String, history: Boolean)
    fun needSmiles(id: String, pos: String)
    /**
     * RequestDispatcher.submitPassword passes its three arguments here unchanged.
     */
    fun fillPasswordField(pwd: String, formIndex: Int, fieldIndex: Int)
    /** The page sends its form to the registration href with the auth code (sendRegister). */
    fun sendRegister(href: String, code: String)
    /** The page hands its recovery code field back (galaBrowser.recoveryCode). */
    fun requestRecoveryCode()
}
