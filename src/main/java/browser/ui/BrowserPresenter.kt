package browser.ui

import app.page.LoadCounter
import app.page.LoadTimer
import app.page.PageCache
import app.page.SavedState
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import ba.WebFilesRepository
import app.menu.SettingsRepository
import app.menu.SignManager
import j9.PageInformation
import k3.StorageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.zennovex.galaxy.DeviceInfoSource
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView
import me.zennovex.galaxy.net.CancelException
import n9.ClipboardJsInterface
import app.link.DispatcherAdapter
import app.link.JsCommandSet
import app.link.LoadRequest
import app.link.NavigateRequest
import app.link.PostRequest
import app.link.RequestCallback
import app.link.RequestDispatcher
import p9.PostDataParser
import app.webview.BrowserActions
import app.webview.DefaultKtmlLoader
import app.webview.DefaultKtmlSaver
import app.webview.KtmlConverter
import app.webview.KtmlInformationUpdater
import app.webview.KtmlLoader
import app.webview.KtmlRepository
import app.webview.KtmlSaver
import app.webview.KtmlWriter
import app.webview.LoadResult
import app.webview.ObservedKtmlLoader
import app.webview.ObservedKtmlSaver
import app.webview.Page
import app.webview.PageInfo
import app.webview.PageLoadFailed
import app.webview.PageLoaded
import app.webview.PageTemplate
import app.webview.SystemInfoProvider
import app.webview.UpdatingKtmlLoader
import app.webview.UpdatingKtmlSaver
import r9.PageSink
import s9.JsEscaper
import t9.BrowserOverlay
import t9.BrowserStateHandler
import t9.PageEventSource
import t9.PageLoadListener
import u9.StorageJsInterface
import app.webview2.GalaxyWebViewClient
import java.io.IOException

class BrowserPresenter(
    val webView: GalaxyWebView,
    pageEventSource: PageEventSource? = null,
    stateView: PageStateView? = null,
    progressView: PageProgressView? = null,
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
    private val ktmlInformationUpdater: KtmlInformationUpdater? = null,
    private val pageCache: PageCache? = null,
) : PageLoadListener, RequestCallback {
    internal var restoring: Boolean = false
    internal var restored: Boolean = false
    private var foldedAt: Long = 0L
    internal var currentPage: Page? = null
    private var pendingPage: Page? = null
    private val scope: CoroutineScope = MainScope()
    internal var folded: Boolean = true
    private val certificateLister: BrowserStateHandler =
        BrowserStateHandler(this, stateView, debug, progressView, DispatchingCallback(1, template))
    internal val pageSink: PageSink? =
        if (pageEventSource != null) PageSink(pageEventSource, settingsRepository, LoadTimer(), LoadCounter()) else null
    private val pageHistory: ArrayList<Page>
    private val extraHeaders: LinkedHashMap<String, String>
    private val onPageChanged: (Page) -> Unit
    val ktmlLoader: KtmlLoader
    val ktmlSaver: KtmlSaver
    private val ktmlWriter: KtmlWriter
    private val cancelTimeouts: RequestDispatcher

    init {
        val fetchListener = KtmlFetchListener(this)
        val fetcher = KtmlFetcher(ktmlRepository, fetchListener)
        pageHistory = ArrayList()
        extraHeaders = LinkedHashMap()
        val systemInfo = SystemInfoProvider(systemDataSource)
        val loadingStarted = LoadingStartedListener(this)
        onPageChanged = PageChangedCallback(certificateLister)
        val loaderCallback = DispatchingCallback(0, this)
        val loaderActions = ActionsLoaderCallback(actions)
        val defaultLoader = DefaultKtmlLoader(fetcher, ktmlConverter, extraHeaders, loaderCallback, loaderActions)
        val loaderResult = LoaderResultCallback(this)
        val observedLoader = ObservedKtmlLoader(defaultLoader, loaderResult)
        ktmlLoader = if (ktmlInformationUpdater != null) {
            val updaterLoader = ktmlInformationUpdater.createLoader()
            val updaterCallback = UpdaterCallback(1, this)
            UpdatingKtmlLoader(observedLoader, updaterLoader, updaterCallback)
        } else {
            observedLoader
        }
        val saverStart = SaverStartCallback(this)
        val saverActions = ActionsSaverCallback(actions)
        val defaultSaver = DefaultKtmlSaver(fetcher, ktmlConverter, extraHeaders, systemInfo, saverStart, saverActions)
        val saverResult = SaverResultCallback(this)
        val observedSaver = ObservedKtmlSaver(defaultSaver, saverResult)
        var saver: KtmlSaver = observedSaver
        if (ktmlInformationUpdater != null) {
            val updaterSaver = ktmlInformationUpdater.createSaver()
            val saverUpdater = SaverUpdaterCallback(this)
            saver = UpdatingKtmlSaver(observedSaver, updaterSaver, saverUpdater)
        }
        ktmlSaver = saver
        val writerCallback = KtmlWriterCallback(this)
        ktmlWriter = KtmlWriter(ktmlConverter, writerCallback)
        val resultCallback = RequestResultCallback(this)
        val startCallback = RequestStartCallback(this)
        val redirectCallback = RequestRedirectCallback(this)
        val finishCallback = RequestFinishCallback(this)
        cancelTimeouts = RequestDispatcher(
            ktmlLoader, ktmlSaver, ktmlWriter, this, resultCallback, loadingStarted,
            startCallback, redirectCallback, finishCallback, actions
        )
        val context = webView.context
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.domStorageEnabled = true
        settings.allowUniversalAccessFromFileURLs = true
        settings.allowFileAccessFromFileURLs = true
        settings.cacheMode =
            if (settings.cacheMode == WebSettings.LOAD_CACHE_ONLY) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
        }
        webView.requestFocus(View.FOCUS_DOWN)
        val clientAdapter = DispatcherAdapter(cancelTimeouts, e0.a_2())
        webView.setWebViewClient(GalaxyWebViewClient(clientAdapter))
        val commands = JsCommandSet(
            NavigateCommand, PostCommand, ReloadCommand, BackCommand,
            FoldCommand, UnfoldCommand, CloseCommand
        )
        val jsAdapter = DispatcherAdapter(cancelTimeouts, commands)
        webView.addJavascriptInterface(BrowserJsInterface(jsAdapter, signManager, ktmlConverter), "galaBrowser")
        val localStorage = storageRepository.localStorage()
        webView.addJavascriptInterface(StorageJsInterface(localStorage), "localStorageManager")
        val sessionStorage = storageRepository.sessionStorage()
        webView.addJavascriptInterface(StorageJsInterface(sessionStorage), "sessionStorageManager")
        webView.addJavascriptInterface(ClipboardJsInterface(webView.context), "galaxyClipboard")
        webView.setWebChromeClient(ConsoleChromeClient())
        webView.setWebChromeClient(BrowserChromeClient())
    }

    private fun setKtmlUpdatesEnabled(enabled: Boolean) {
        val loader = this.ktmlLoader
        if (loader is UpdatingKtmlLoader) {
            loader.setUpdatesEnabled(enabled)
        }
        val saver = this.ktmlSaver
        if (saver is UpdatingKtmlSaver) {
            saver.setUpdatesEnabled(enabled)
        }
    }

    internal fun runAction(name: String, argument: String) {
        val action = WebViewAction(webView, name, argument)
        actions.execute(action)
    }

    internal fun startRestoring() {
        restoring = true
        pageSink?.onLoadingStarted()
    }

    internal fun handleLoadResult(result: LoadResult) {
        if (result is PageLoaded) {
            val page = result.page
            if (page.content.isNullOrBlank()) {
                navigateToSource(page.url)
            } else {
                val addToHistory = result.addToHistory
                if (debug != null && currentPage != null && addToHistory) {
                    pendingPage = page
                    q7.j_2.c("").d(r7.b_2.a()).a(PendingPageObserver(this))
                } else {
                    setKtmlUpdatesEnabled(true)
                    val current = currentPage
                    if (current != null && addToHistory) {
                        pageHistory.add(current)
                    }
                    currentPage = page
                    onPageChanged(page)
                }
                if (pageCache != null) {
                    pageCache.save(webView.context, page)
                }
            }
        } else if (result is PageLoadFailed) {
            certificateLister.showError(result.error)
        }
    }

    fun navigate(url: String) {
        navigateWithHistory(url, true)
    }

    fun navigateWithHistory(url: String, addToHistory: Boolean) {
        setKtmlUpdatesEnabled(false)
        val request = NavigateRequest(url, addToHistory, 2)
        cancelTimeouts.send(request)
    }

    fun hasPage(): Boolean {
        return currentPage != null
    }

    fun retry() {
        certificateLister.retry()
    }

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
        ktmlWriter.write(ktml)
    }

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

    fun navigateToSource(source: String?) {
        val target = source ?: currentPage?.url
        if (target != null) {
            navigateWithHistory(target, false)
        }
    }

    fun navigateIfSameSource(url: String, source: String?) {
        val page = this.currentPage
        val currentUrl = page?.url
        if (source == null || page != null && !currentUrl.isNullOrBlank() && z8.h_2.p(currentUrl, source)) {
            restoring = false
            navigate(url)
        }
    }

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
            pageCache.restore(webView.context, orientation, state.saveInstanceTime, StateRestoreCallback(this))
        }
    }

    fun saveState(bundle: Bundle, state: SavedState) {
        if (pageCache != null) {
            if (state.externalUri != null) {
                bundle.putString("com.example.galaxy.external_uri", state.externalUri.toString())
            }
            if (state.imagePostUrl != null) {
                bundle.putString("com.example.galaxy.image_post_url", state.imagePostUrl)
                bundle.putBoolean("com.example.galaxy.image_post_history", state.imagePostHistory)
            }
            if (state.imagePostData != null) {
                bundle.putString("com.example.galaxy.image_post_data", state.imagePostData)
            }
            bundle.putString("originalorientation", state.orientation)
            bundle.putLong("saveinstancetime", System.currentTimeMillis())
        }
    }

    fun emitSocketMessage(content: String, observers: Array<String>) {
        if (currentPage != null) {
            val escaped = JsEscaper.escape(content)
            if (observers.isEmpty()) {
                webView.loadUrl("javascript:emitReceivedFromSocket(undefined,'" + escaped + "');")
            } else {
                webView.loadUrl("javascript:emitReceivedFromSocket('" + observers[0] + "','" + escaped + "');")
            }
        }
    }

    fun requestPostData(onPostData: (List<*>) -> Unit) {
        val callback = ValueCallback<String> { value ->
            val json = unquote(value)
            if (json == null) {
                onPostData(emptyList<Any>())
            } else {
                val list = PostDataParser.parse(json)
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
        pageSink?.onUnfolded()
        val page = this.currentPage
        if (page != null) {
            certificateLister.onUnfolded(page.flags)
        }
    }

    override fun onLoadFinished() {
        pageSink?.onLoadingFinished()
    }

    override fun onLoadFailed(e: IOException) {
        restoring = false
        if (e is CancelException) {
            return
        }
        q7.j_2.c("").d(r7.b_2.a()).a(LoadErrorObserver(this))
    }

    override fun onHtmlLoaded(html: String) {
        val source = q7.j_2.c(html)
        val mapper = HtmlMapper(this)
        val adapter = HtmlMapperAdapter(mapper)
        z7.h_2(source, adapter).f(g8.i_2.c()).d(r7.b_2.a()).a(HtmlLoadedObserver(this, html))
    }

    override fun onPageParsed() {
        q7.j_2.c("").d(r7.b_2.a()).a(PageRestoreObserver(this))
    }

    override fun onPageInfo(pageInfo: PageInfo) {
        certificateLister.showPageInfo(pageInfo)
        if (pageInfo.noCache) {
            currentPage?.content = ""
        }
    }

    fun setActionBarHeight(value: String) {
        extraHeaders["X-Galaxy-ActionBar-H"] = value
    }

    fun goBack(): Boolean {
        val page = pageHistory.removeLastOrNull()
        if (page != null) {
            page.navigationType = "history"
            currentPage = page
            if (!page.content.isBlank()) {
                restoring = true
                pageSink?.onLoadingStarted()
                onPageChanged(page)
                if (pageCache != null) {
                    pageCache.save(webView.context, page)
                }
            } else {
                navigateToSource(page.url)
            }
            return true
        }
        scope.launch(Dispatchers.Main, block = HistoryEmptyTask(this))
        return false
    }

    fun clearHistory() {
        currentPage = null
        pageHistory.clear()
    }

    fun warmUp() {
        val source = q7.j_2.c("")
        val mapper = BackgroundMapperAdapter(BackgroundWork)
        z7.h_2(source, mapper).f(g8.i_2.c()).d(r7.b_2.a()).a(BackgroundWorkObserver(this))
    }

    fun fold(force: Boolean) {
        if (folded && !force) {
            return
        }
        pageSink?.onFolded()
        certificateLister.onFolded()
        folded = true
        foldedAt = System.currentTimeMillis()
        if (currentPage != null) {
            webView.loadUrl("javascript:emitBrowserFolded();")
        }
    }

    companion object {
        // Strips the JSON string quoting from an evaluateJavascript result.
        internal fun unquote(value: String?): String? {
            if (value == null) {
                return null
            }
            return value.removePrefix("\"").removeSuffix("\"").replace("\\\\", "\\").replace("\\\"", "\"")
        }
    }
}
