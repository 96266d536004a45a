/*
 * Drives one GalaxyWebView as an in-app browser. It sets up the view and its script bridges, then
 * turns navigation, form posts and file loads into requests sent to the RequestDispatcher, and
 * results come back through the PageEvents and RequestCallback methods. Loaded pages arrive off
 * the main thread and are moved onto it with RxJava. Each becomes currentPage and goes to the
 * certificateLister renderer, while the page it replaces is pushed on pageHistory for goBack. The
 * restoring, restored, folded and pendingPage fields are shared with the observers it posts, such
 * as PageRestoreObserver, which finish a display once the page script reports it has parsed.
 */
package browser.ui

import app.page.ActionQueue
import app.page.RepeatingTimer
import app.page.PageCache
import app.page.BrowserState as SavedState
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.webfiles.WebFilesRepository
import app.menu.TipsProvider as SettingsRepository
import app.menu.Signer as SignManager
import app.page.PageInformation
import app.storage.StorageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.zennovex.galaxy.DeviceInfoSource
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView
import me.zennovex.galaxy.net.CancelException
import app.link.DispatcherAdapter
import app.link.DefaultLinkParser as JsCommandSet
import app.link.LoadRequest
import app.link.NavigateRequest
import app.link.PostRequest
import app.link.RequestCallback
import app.link.RequestDispatcher
import app.webview3.JsonUtils as PostDataParser
import app.webview.PageView as BrowserActions
import app.webview.UrlNavigator as DefaultKtmlLoader
import app.webview.FormSubmitter as DefaultKtmlSaver
import app.webview.KtmlConverter
import app.webview.NavigationBase as KtmlLoader
import app.webview.PageLoader as KtmlRepository
import app.webview.PostOpenerBase as KtmlSaver
import app.webview.TextPageRenderer as KtmlWriter
import app.webview.LoadResult
import app.webview.Page
import app.webview.PageInfo
import app.webview.PageLoadFailed
import app.webview.PageLoaded
import app.webview.PageRenderer as PageTemplate
import app.webview.OptionPage
import app.webview.SystemInfoProvider
import loader.PageLoader as PageSink
import sanitizer.HtmlSanitizer
import app.pageview.BrowserHost as BrowserOverlay
import app.pageview.PageController as BrowserStateHandler
import app.pageview.StatusCallback as PageEventSource
import app.pageview.PageEvents
import app.storage.StorageBridge as StorageJsInterface
import app.webview2.UrlInterceptClient as GalaxyWebViewClient
import java.io.IOException

/**
 * The primary constructor takes the optional title view, toolbar and page cache. With pageCache
 * null, saveState, restoreState and the cache write on load do nothing. With pageEventSource null
 * there is no pageSink, which is why every loading call goes through a safe call.
 */
class BrowserPresenter(
    val webView: GalaxyWebView,
    pageEventSource: PageEventSource? = null,
    stateView: PageRenderer? = null,
    progressView: ToolbarPresenter? = null,
    internal val debug: BrowserOverlay? = null,
    ktmlRepository: KtmlRepository,
    private val ktmlConverter: KtmlConverter,
    private var storageRepository: StorageRepository,
    private val template: PageTemplate,
    systemDataSource: DeviceInfoSource,
    private val settingsRepository: SettingsRepository? = null,
    internal val closeAction: (() -> Unit)?,
    internal val actions: BrowserActions,
    private val signManager: SignManager,
    internal val webFilesRepository: WebFilesRepository,
    private val ktmlInformationUpdater: Any? = null,
    private val pageCache: PageCache? = null,
) : PageEvents, RequestCallback {
    /** The dialogs' and bottom sheet's form: no title view or toolbar, no page cache. */
    constructor(
        browserView: GalaxyWebView,
        pageLoader: PageEventSource?,
        host: BrowserOverlay?,
        ktmlRepository: KtmlRepository,
        ktmlConverter: KtmlConverter,
        storageRepository: StorageRepository,
        renderer: PageTemplate,
        systemDataSource: DeviceInfoSource,
        viewPagerInstance: SettingsRepository?,
        statusCallback: (() -> Unit)?,
        actions: BrowserActions,
        signer: SignManager,
        webFilesRepository: WebFilesRepository,
        interactorProvider: Any?
    ) : this(
        browserView, pageLoader, null, null, host, ktmlRepository, ktmlConverter, storageRepository, renderer,
        systemDataSource, viewPagerInstance, statusCallback, actions, signer, webFilesRepository, interactorProvider, null
    )

    /**
     * Set while a page is being shown again from memory instead of fetched. It is cleared by
     * commitPendingPage, navigateIfSameSource, onLoadFailed and PageRestoreObserver, and
     * isNewRequestBlocked reports it.
     */
    internal var restoring: Boolean = false
    /**
     * Read and reset by PageRestoreObserver: while it is true, that observer leaves the loading
     * indicator alone for one parse.
     */
    internal var restored: Boolean = false
    /**
     * Wall-clock time of the last fold in milliseconds; unfold subtracts it to report how long the
     * browser stayed folded.
     */
    private var foldedAt: Long = 0L
    internal var currentPage: Page? = null
    /**
     * A cached page held back while a debug overlay is present, until commitPendingPage swaps it
     * in.
     */
    private var pendingPage: Page? = null
    /** The host's photo picker for the page's pickphoto / photo links (AcAstral, AcGalaxyBrowserStart). */
    var imagePicker: app.page.ImagePicker? = null
    /**
     * Main-thread scope used only for the back coroutine. stopSession cancels it, and after that a
     * launch from goBack no longer runs.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Starts folded, so the first unfold goes ahead and a first fold(false) returns early.
     */
    internal var folded: Boolean = true
    /**
     * Built from this presenter, the state and progress views and the debug overlay, plus a lambda
     * that hands each page to template.render.
     */
    internal val certificateLister: BrowserStateHandler =
        BrowserStateHandler(this, stateView, debug, progressView) { template.render(it) }
    /**
     * Present only when a page event source was given; it drives start, stop, pause and resume of
     * loading.
     */
    internal val pageSink: PageSink? =
        if (pageEventSource != null) PageSink(pageEventSource, settingsRepository, ActionQueue(), RepeatingTimer()) else null
    /**
     * Stack of earlier pages. It is pushed when a load or commit adds to history, popped by goBack
     * and emptied by clearHistory.
     */
    private val pageHistory: ArrayList<Page>
    /**
     * Extra request headers in insertion order. setActionBarHeight writes into this same map
     * instance.
     */
    private val extraHeaders: LinkedHashMap<String, String>
    private val onPageChanged: (Page) -> Unit
    val ktmlLoader: KtmlLoader
    val ktmlSaver: KtmlSaver
    private val ktmlWriter: KtmlWriter
    /**
     * The RequestDispatcher that every navigate, load and post request and every password submit
     * is sent to.
     */
    private val cancelTimeouts: RequestDispatcher

    /**
     * The loader, saver and writer must exist before the dispatcher, which takes all three. The
     * same extraHeaders map is passed to both the loader and the saver.
     */
    init {
        val fetcher = ktmlRepository
        pageHistory = ArrayList()
        extraHeaders = LinkedHashMap()
        val systemInfo = SystemInfoProvider(systemDataSource)
        val loadingStarted = OnLoadAction(this)
        onPageChanged = OnPageFunction(certificateLister)
        val loaderCallback = NewPageRef(this)
        val loaderActions = UserRegistrationRef(actions)
        val defaultLoader = DefaultKtmlLoader(fetcher, ktmlConverter, extraHeaders, loaderCallback, loaderActions)
        ktmlLoader = defaultLoader
        val saverStart = OnNewPageRef(this)
        val saverActions = UserRegistrationRef2(actions)
        val defaultSaver = DefaultKtmlSaver(fetcher, ktmlConverter, extraHeaders, systemInfo, saverStart, saverActions)
        ktmlSaver = defaultSaver
        val writerCallback = NewPageRef(this)
        ktmlWriter = KtmlWriter(ktmlConverter, writerCallback)
        // The last lambda reads imagePicker each time it is called, so a picker assigned after
        // construction is still seen.
        cancelTimeouts = RequestDispatcher(ktmlLoader, ktmlSaver, ktmlWriter, this, loadingStarted, actions, OnPageInfoRef(this)) { imagePicker }
        val context = webView.context
        // Remote WebView contents debugging is switched on only for debuggable builds.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.domStorageEnabled = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        // A view left in cache-only mode is switched to no-cache, and any other mode becomes the
        // default mode.
        settings.cacheMode =
            if (settings.cacheMode == WebSettings.LOAD_CACHE_ONLY) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        // Force dark is turned off only where WebViewFeature reports support; older WebViews skip
        // the call.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
        }
        webView.requestFocus(View.FOCUS_DOWN)
        // One parser set serves both entry points. Link handling through the WebViewClient and
        // script calls through galaBrowser each get their own DispatcherAdapter over the same
        // dispatcher.
        val commands = JsCommandSet(
            UrlDecodeFunction, JsonToNoteFunction, JsonToPostDataFunction, BottomSheetParser,
            PageInfoParser, MenuParser, FullPageInfoParser
        )
        val clientAdapter = DispatcherAdapter(cancelTimeouts, commands)
        webView.setWebViewClient(GalaxyWebViewClient(clientAdapter))
        val jsAdapter = DispatcherAdapter(cancelTimeouts, commands)
        webView.addJavascriptInterface(WebAppBridge(jsAdapter, signManager, ktmlConverter), "galaBrowser")
        // Local and session storage from the repository are exposed to the page script as two
        // separate interfaces.
        val localStorage = storageRepository.localStorage()
        webView.addJavascriptInterface(StorageJsInterface(localStorage), "localStorageManager")
        val sessionStorage = storageRepository.sessionStorage()
        webView.addJavascriptInterface(StorageJsInterface(sessionStorage), "sessionStorageManager")
        webView.addJavascriptInterface(ClipboardJsInterface(webView.context), "galaxyClipboard")
        webView.setWebChromeClient(PassThroughChromeClient())
        webView.setWebChromeClient(AlertConfirmChromeClient())
    }

    private fun setKtmlUpdatesEnabled(enabled: Boolean) {
    }

    /**
     * Posts to the WebView's message queue, so the action runs later on the UI thread, not inline.
     */
    fun runAction(action: Runnable) {
        webView.post(action)
    }

    internal fun onLoad() {
        pageSink?.startLoading()
    }

    /** True while a restored or history page is being shown again. */
    fun isNewRequestBlocked(): Boolean = restoring

    internal fun startRestoring() {
        restoring = true
        pageSink?.startLoading()
    }

    // Loads end on the network thread; the page goes to the views on the main thread.
    fun onNewPage(result: OptionPage) {
        io.reactivex.Single.just(result).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ handleLoadResult(it) }, {})
    }

    /**
     * A loaded page with blank content is fetched again by its URL without adding history. A
     * failure shows its message on the state view.
     */
    internal fun handleLoadResult(result: LoadResult) {
        if (result is PageLoaded) {
            val page = result.page
            if (page.content.isNullOrBlank()) {
                navigateToSource(page.url)
            } else {
                // The result's cached flag decides whether the outgoing page is pushed onto
                // pageHistory.
                val addToHistory = result.cached
                // With a debug overlay and a page already shown, a cached result waits in
                // pendingPage and a PageInfoObserver is posted to the main thread, instead of
                // replacing the page now.
                if (debug != null && currentPage != null && addToHistory) {
                    pendingPage = page
                    io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(PageInfoObserver(this))
                } else {
                    setKtmlUpdatesEnabled(true)
                    val current = currentPage
                    if (current != null && addToHistory) {
                        pageHistory.add(current)
                    }
                    currentPage = page
                    onPageChanged(page)
                }
                // Every non-blank loaded page is written to the page cache, including one held as
                // pending.
                if (pageCache != null) {
                    pageCache.savePage(webView.context, page)
                }
            }
        } else if (result is PageLoadFailed) {
            certificateLister.showError(result.message)
        }
    }

    fun navigate(url: String) {
        navigateWithHistory(url, true)
    }

    /**
     * The request carries the history flag. Reloads through navigateToSource pass false, so
     * refetching the same page pushes nothing.
     */
    fun navigateWithHistory(url: String, addToHistory: Boolean) {
        setKtmlUpdatesEnabled(false)
        val request = NavigateRequest(url, addToHistory, 2)
        cancelTimeouts.send(request)
    }

    fun hasPage(): Boolean {
        return currentPage != null
    }

    /**
     * Reloads the current page's URL; when no page is shown, nothing is sent.
     */
    fun retry() {
        navigateToSource(null)
    }

    /**
     * Before the swap, the outgoing page takes the scroll position and input values from
     * pageInformation, so a later goBack can hand them to PageRestoreObserver. With no pending
     * page, only restoring is cleared.
     */
    fun commitPendingPage(pageInformation: PageInformation) {
        restoring = false
        val pending = this.pendingPage
        if (pending != null) {
            val current = this.currentPage
            if (current != null) {
                current.scrollY = pageInformation.scrollY
                current.inputValues = pageInformation.inputValues
                pageHistory.add(current)
            }
            this.currentPage = pending
            onPageChanged(pending)
        }
    }

    fun writeKtml(ktml: String) {
        ktmlWriter.renderText(ktml)
    }

    /**
     * File references never add to history.
     */
    fun openFileReference(url: String) {
        setKtmlUpdatesEnabled(false)
        val message = LoadRequest(url, false)
        cancelTimeouts.send(message)
    }

    fun postForm(url: String, data: List<*>, addToHistory: Boolean) {
        setKtmlUpdatesEnabled(false)
        val message = PostRequest(url, data, addToHistory)
        cancelTimeouts.send(message)
    }

    /**
     * A null source means the current page's URL. With neither, nothing is sent.
     */
    fun navigateToSource(source: String?) {
        val target = source ?: currentPage?.url
        if (target != null) {
            navigateWithHistory(target, false)
        }
    }

    /**
     * A null source always navigates. Otherwise the current URL must contain source as a
     * substring. For example, current /forum/12 with source forum navigates, while source news
     * does nothing.
     */
    fun navigateIfSameSource(url: String, source: String?) {
        val page = this.currentPage
        val currentUrl = page?.url
        if (source == null || page != null && !currentUrl.isNullOrBlank() && currentUrl.contains(source)) {
            restoring = false
            navigate(url)
        }
    }

    /**
     * Only the form with a page cache reads the bundle. Missing keys fall back to null, false,
     * portrait and the current time. Only the save time and the given orientation reach
     * loadLastPage, which answers through PageSelectedLambda.
     */
    fun restoreState(bundle: Bundle, orientation: String) {
        val state: SavedState
        if (pageCache != null) {
            val uri = if (bundle.containsKey("com.example.galaxy.external_uri"))
                Uri.parse(bundle.getString("com.example.galaxy.external_uri")) else null
            val imagePostUrl = bundle.getString("com.example.galaxy.image_post_url", null)
            val imagePostHistory = bundle.getBoolean("com.example.galaxy.image_post_history", false)
            val imagePostData = bundle.getString("com.example.galaxy.image_post_data", null)
            val savedOrientation = bundle.getString("originalorientation", "portrait")
            val saveTime = bundle.getLong("saveinstancetime", System.currentTimeMillis())
            state = SavedState(uri, imagePostUrl, imagePostHistory, imagePostData, savedOrientation, saveTime)
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            state = SavedState(null, null, false, null, "", currentTimeMillis)
        }
        if (pageCache != null) {
            pageCache.loadLastPage(webView.context, orientation, state.instanceTime, PageSelectedLambda(this))
        }
    }

    /**
     * Writes the keys that restoreState reads. The image post history flag is stored only together
     * with an image post URL. The save time written is always the current time, not a value taken
     * from state.
     */
    fun saveState(bundle: Bundle, state: SavedState) {
        if (pageCache != null) {
            if (state.externalUri != null) {
                bundle.putString("com.example.galaxy.external_uri", state.externalUri.toString())
            }
            if (state.imagePostUrl != null) {
                bundle.putString("com.example.galaxy.image_post_url", state.imagePostUrl)
                bundle.putBoolean("com.example.galaxy.image_post_history", state.imageHistory)
            }
            if (state.imagePostData != null) {
                bundle.putString("com.example.galaxy.image_post_data", state.imagePostData)
            }
            bundle.putString("originalorientation", state.originalOrientation)
            bundle.putLong("saveinstancetime", System.currentTimeMillis())
        }
    }

    /**
     * Nothing is sent before a page is shown. The content goes through escapeJs before it is
     * placed in a single-quoted script string. With no observers the script receives undefined;
     * otherwise it receives only the first observer name.
     */
    fun emitSocketMessage(content: String, observers: Array<String>) {
        if (currentPage != null) {
            val escaped = HtmlSanitizer.escapeJs(content)
            if (observers.isEmpty()) {
                webView.loadUrl("javascript:emitReceivedFromSocket(undefined,'" + escaped + "');")
            } else {
                webView.loadUrl("javascript:emitReceivedFromSocket('" + observers[0] + "','" + escaped + "');")
            }
        }
    }

    /**
     * evaluateJavascript returns the script's result JSON-encoded, so unquote strips the outer
     * quoting first. A null result or an unparsable list yields an empty list, so onPostData
     * always receives a list.
     */
    fun requestPostData(onPostData: (List<*>) -> Unit) {
        val callback = ValueCallback<String> { value ->
            val json = unquote(value)
            if (json == null) {
                onPostData(emptyList<Any>())
            } else {
                val list = PostDataParser.parsePostData(json)
                onPostData(list ?: emptyList<Any>())
            }
        }
        webView.evaluateJavascript("javascript:getStringifiedJsonPostParams()", callback)
    }

    fun submitPassword(pwd: String, formIndex: Int, fieldIndex: Int) {
        cancelTimeouts.submitPassword(pwd, formIndex, fieldIndex)
    }

    fun clearFocus() {
        webView.clearFocus()
    }

    /**
     * Runs only from the folded state, so repeated calls notify once. The reason defaults to
     * inactive, and the time folded is sent in whole seconds: folded 90,400 ms ago sends 90. The
     * script is told only when a page is shown, but pageSink resumes either way.
     */
    fun unfold(state: String?) {
        if (!folded) {
            return
        }
        val reason = state ?: "inactive"
        folded = false
        if (this.currentPage != null) {
            val script = "javascript:emitBrowserUnfolded('" + reason + "'," +
                    (System.currentTimeMillis() - foldedAt) / 1000 + ");"
            webView.loadUrl(script)
        }
        pageSink?.resume()
    }

    override fun onLoadFinished() {
        pageSink?.stopLoading()
    }

    /**
     * restoring is cleared even for a cancelled load, which then ends silently. Other errors are
     * shown on the main thread.
     */
    override fun onLoadFailed(e: IOException) {
        restoring = false
        if (e is CancelException) {
            return
        }
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ certificateLister.showError(e) }, {})
    }

    override fun onHtmlLoaded(html: String) {
        io.reactivex.Single.just(html).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(HtmlLoadObserver(this, html))
    }

    override fun onPageParsed() {
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(PageRestoreObserver(this))
    }

    /**
     * An enabled page info blanks the current page's content. If goBack later pops that page, it
     * is fetched again instead of redrawn from memory.
     */
    override fun onPageInfo(pageInfo: PageInfo) {
        certificateLister.showPageInfo(pageInfo)
        if (pageInfo.enabled) {
            currentPage?.content = ""
        }
    }

    /**
     * Stored in extraHeaders, the map the loader and saver were given at construction.
     */
    fun setActionBarHeight(value: String) {
        extraHeaders["X-Galaxy-ActionBar-H"] = value
    }

    /**
     * A history page with content is redrawn from memory, with restoring set and the loading
     * indicator started. A page without content is fetched again without adding history. Either
     * way the result is true. With an empty history, BackCoroutine is launched on the main scope
     * and false is returned.
     */
    fun goBack(): Boolean {
        val page = pageHistory.removeLastOrNull()
        if (page != null) {
            page.navigationType = "history"
            currentPage = page
            if (!page.content.isBlank()) {
                restoring = true
                pageSink?.startLoading()
                onPageChanged(page)
                if (pageCache != null) {
                    pageCache.savePage(webView.context, page)
                }
            } else {
                navigateToSource(page.url)
            }
            return true
        }
        scope.launch(Dispatchers.Main) { BackCoroutine(this@BrowserPresenter).run() }
        return false
    }

    /**
     * Also forgets the current page, so retry and navigateToSource(null) do nothing until the next
     * load.
     */
    fun clearHistory() {
        currentPage = null
        pageHistory.clear()
    }

    fun warmUp() {
    }

    /**
     * force lets PageRestoreObserver repeat the fold for a freshly parsed page. Each fold restamps
     * foldedAt and pauses pageSink, even when no page is shown.
     */
    fun fold(force: Boolean) {
        if (folded && !force) {
            return
        }
        pageSink?.pause()
        folded = true
        foldedAt = System.currentTimeMillis()
        if (currentPage != null) {
            webView.loadUrl("javascript:emitBrowserFolded();")
        }
    }

    /**
     * Never null: it falls back to a no-op lambda when there is no close action.
     */
    val tabSession: () -> Unit
        get() = closeAction ?: {}

    fun close() {
        closeAction?.invoke()
    }

    /** The host screen is going away: its coroutines end and the loading tips stop. */
    fun stopSession() {
        scope.cancel()
        pageSink?.stopLoading()
    }

    fun setKtml(ktml: String) {
        writeKtml(ktml)
    }

    override fun back(): Boolean = goBack()

    fun fillPassword(pwd: String, formIndex: Int, fieldIndex: Int) {
        submitPassword(pwd, formIndex, fieldIndex)
    }

    /**
     * The form and field indexes are integers placed straight into the script; only the password
     * goes through escapeJs.
     */
    override fun fillPasswordField(pwd: String, formIndex: Int, fieldIndex: Int) {
        webView.loadUrl("javascript:document.forms[" + formIndex + "].elements[" + fieldIndex + "].value='" +
                HtmlSanitizer.escapeJs(pwd) + "';")
    }

    /**
     * Hands the actions a SmileInserter bound to this web view and the given id and position.
     */
    override fun needSmiles(id: String, pos: String) {
        actions.onResponse(SmileInserter(webView, id, pos))
    }

    override fun submitForm(url: String, history: Boolean) {
        // Handled on the main thread by a SendPostCallback given the URL, this presenter and the
        // history flag. postExtBrowser below passes the same values plus its own name.
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SendPostCallback(url, this, history))
    }

    override fun postExtBrowser(url: String, history: Boolean) {
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SendPostCallback(url, this, history, "postExtBrowser"))
    }

    override fun sendRegister(href: String, code: String) {
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SendRegisterObserver(this, href, code))
    }

    override fun requestRecoveryCode() {
        io.reactivex.Single.just("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ webView.loadUrl("javascript:recoveryCode();") }, {})
    }

    /**
     * Only stops the loading indicator and ends the overlay's load state; the error is not
     * displayed here.
     */
    override fun showError(error: IOException) {
        pageSink?.stopLoading()
        debug?.onLoadEnd()
    }

    override fun showMessage(message: String) {
        // A message is shown the same way as loaded HTML, through onHtmlLoaded.
        onHtmlLoaded(message)
    }

    override fun hideLoading() {
        onLoadFinished()
    }

    companion object {
        // Strips the JSON string quoting from an evaluateJavascript result.
        @JvmStatic @JvmName("quoteString")
        internal fun unquote(value: String?): String? {
            // Null passes through unchanged. One leading and one trailing quote are removed, then
            // escaped backslashes and quotes are unescaped. For example, the result "{\"a\":1}"
            // becomes {"a":1}.
            if (value == null) {
                return null
            }
            return value.removePrefix("\"").removeSuffix("\"").replace("\\\\", "\\").replace("\\\"", "\"")
        }
    }
}
