/*
 * Shows a web page or page markup in a bottom sheet inside a dialog, driven by the fragment
 * lifecycle. onAttach gathers repositories, headers and the page renderer from the interfaces the
 * host context implements. onCreate reads the arguments written by newInstance, and onViewCreated
 * configures the sheet and assembles BrowserUI from those pieces. onStart then brings the sheet
 * into view and starts loading. The fields are lateinit and filled in that order, so hideSheet,
 * loadUrl and getSheetBehavior throw if they are called before onViewCreated.
 */
package browser.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.network.RequestHeaderProvider
import app.network.StaticPart
import app.tips.WebViewLoader
import app.webpage.BrowserCssAsset
import app.webpage.BrowserJsAsset
import app.webpage.ClientSettings
import app.webpage.DialogPageRenderer
import app.webpage.RequestParamsBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.link.AppComponentProvider
import app.webview3.JsonUtils
import me.zennovex.galaxy.DeviceInfoSource
import app.menu.BottomSheet
import app.menu.CredentialProvider
import app.menu.NoSignedUser
import app.menu.Signer as SignManager
import app.menu.TipsProvider
import app.webview.DefaultKtmlConverter
import app.webview.GalaxyProvider
import app.webview.InteractorProvider
import app.webview.PageLoader
import app.webview.PageView
import app.webview.ViewProvider
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView
import me.zennovex.galachat.R
import app.storage.StorageRepository
import app.webfiles.WebFilesRepository
import java.util.Locale

class BrowserBottomSheetFragment : DialogFragment() {
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var root: View
    internal lateinit var webView: GalaxyWebView

    private lateinit var browserUI: BrowserUI

    private lateinit var ktmlRepository: PageLoader
    private lateinit var ktmlConverter: DefaultKtmlConverter
    private lateinit var storageRepository: StorageRepository
    private lateinit var webFilesRepository: WebFilesRepository

    private lateinit var browserActions: PageView
    internal lateinit var template: DialogPageRenderer
    private lateinit var staticPart: StaticPart
    private lateinit var dynamicPart: DelegatingLayout
    private lateinit var systemDataSource: DeviceInfoSource
    private var tipsSource: TipsProvider? = null
    private lateinit var signedUserRepository: CredentialProvider
    private lateinit var signManager: SignManager

    private lateinit var browserParent: InteractorProvider

    /**
     * Each dependency is taken only when the host implements the matching interface, and a missing
     * one leaves its lateinit field unset. staticPart and dynamicPart are read a few steps later
     * for RequestParamsBuilder, so a host that is not a RequestHeaderProvider makes this method
     * throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AppComponentProvider) {
            ktmlRepository = context.provideKtmlRepository()
            val ktmlSource = context.provideKtmlSource()
            ktmlConverter = DefaultKtmlConverter(ktmlSource, SeparateScriptsFunction)
            storageRepository = context.provideStorageRepository()
            webFilesRepository = context.provideWebFilesRepository()
            tipsSource = context.provideTipsProvider()
        }
        if (context is ViewProvider) {
            browserActions = context.getPageView()
        }
        if (context is RequestHeaderProvider) {
            staticPart = context.getStaticHeaders()
            dynamicPart = DelegatingLayout(context.getDynamicHeaders())
        }
        // The NoSignedUser fallback means onViewCreated always has a provider to ask for a
        // credential.
        signedUserRepository = if (context is CredentialProvider) context else NoSignedUser
        val requestParamsBuilder = RequestParamsBuilder(signedUserRepository, staticPart, dynamicPart)
        val clientSettings = ClientSettings(context)

        // Create a template for this webview
        val jsUrl = BrowserJsAsset(context).getCachedPath()
        val cssUrl = BrowserCssAsset(context).getCachedPath()
        template = DialogPageRenderer(requestParamsBuilder, clientSettings, jsUrl, cssUrl)

        if (context is GalaxyProvider) {
            systemDataSource = context.galaxy
        }
        if (context is InteractorProvider) {
            browserParent = context
        }
        // The application context must implement SignManager; otherwise this cast throws
        // ClassCastException.
        signManager = context.applicationContext as SignManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = arguments
        // Without arguments, the field defaults declared at the end of the class stay in force.
        params?.run {
            url = getString(ARG_BROWSER_URL)
            html = getString(ARG_BROWSER_HTML)
            // getString with a default returns that default both when the key is absent and when a
            // null was stored.
            action = getString(ARG_ACTION, "get")
            val postDataJson = getString(ARG_POSTDATA_JSON, "[]")
            postData = JsonUtils.parsePostData(postDataJson) ?: emptyList()
            pullUrl = getString(ARG_BROWSER_PULL_URL)
            pullAction = getString(ARG_PULL_ACTION, "get")
            // When no history is given, it follows the pull action: "get" gives "1", "post" gives
            // "0", and any other value gives "1".
            history = getString(ARG_HISTORY, if (pullAction == "get")  "1" else if (pullAction == "post")  "0" else "1")
            // -1 means no height was requested, and onViewCreated then uses the fixed default
            // peek.
            height = getInt(ARG_BROWSER_HEIGHT, -1)
        }
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.browser_bottom_sheet_v2, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Posting defers this work until root has been laid out, after behavior and browserUI
        // exist. Going from the hidden state to collapsed shows the sheet at its peek height.
        root.post {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // A url loads only when action is exactly "get" or "post", compared case-sensitively.
            // If html is also set, it is applied after the url request.
            url?.run {
                if (action == "get") browserUI.navigate(this)
                else if (action == "post") {
                    browserUI.postForm(this, postData, false);
                }
            }
            html?.run {
                browserUI.setKtml(this)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view.findViewById<View>(R.id.bottom_sheet_window)!!
        // Tapping the area around the panel hides the sheet.
        root.setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        val bottomSheet = root.findViewById<View>(R.id.bottom_sheet_panel)!!
        // init the bottom sheet behavior
        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.isHideable = true
        // The sheet can be dragged only when a pull url was supplied.
        behavior.isDraggable = pullUrl != null
        // height and the 24 margin are scaled by density, so they count as dp. Example:
        // deviceHeight 640 and height 700 give maxWindow 616, and the clamp writes 616 back to the
        // field. At density 2 the peek is (616 + 24) × 2 = 1280 px; without a height it is 252 × 2
        // = 504 px.
        val screenHeight = dynamicPart.deviceHeight()
        val contentAreaTop = 0
        val maxWindow = screenHeight - contentAreaTop - 24
        if (height > 0) {
            if (height > maxWindow) height = maxWindow
            behavior.setPeekHeight(((height + 24) * resources.displayMetrics.density).toInt(), false)
        }
        else behavior.setPeekHeight((252 * resources.displayMetrics.density).toInt(), false)
        // Starting hidden lets the switch to collapsed in onStart bring the sheet into view.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.addBottomSheetCallback(BrowserSheetCallback(this))


        webView = view.findViewById<GalaxyWebView>(R.id.bottom_sheet_webview)!!
        val loader = WebViewLoader(webView, root.findViewById<View>(R.id.bottom_sheet_loader)!!)
        val callbacks = PageCallbacks(this)
        val bridge = { checkWebViewLayout() }
        // The page repository is wrapped together with bridge, a callback to checkWebViewLayout.
        val reportDownloadState = NotifyingKtmlRepository(ktmlRepository, bridge)
        val viewCallbacks = { hideSheet() }


        val repository = storageRepository
        // Actions on the main page view pass through a wrapper that also gets a callback hiding
        // this sheet.
        val mainAreaViewController = GuardedBridge(browserActions) { hideSheet() }

        browserUI = BrowserUI(webView, loader, callbacks, reportDownloadState, ktmlConverter,
                repository, template, systemDataSource, tipsSource, viewCallbacks,
                mainAreaViewController, signManager, webFilesRepository, browserParent)

        val credential = signedUserRepository.getCredential()
        val id = credential.id
        // The credential's id is passed as both the second and the third argument.
        browserUI.fillPassword(credential.pass, id, id)
        browserUI.setActionBarHeight("0")
    }

    fun hideSheet() {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun checkWebViewLayout() {
        webView.layoutParams
    }

    fun loadUrl(url: String) {
        browserUI.runAction(Runnable { browserUI.navigate(url) })
    }
    /**
     * The sheet's form goes to the host, which posts it to url in its own browser.
     */
    fun loadUrlWithHistory(url: String, history: Boolean) {
        browserUI.requestPostData(ScriptListHandler(this, url, history) as (List<*>) -> Unit)
    }

    fun getBrowserActions(): PageView = browserActions

    fun markLoaded() {
        // loadState starts at 1 and becomes 2 here; other classes read it through getLoadState.
        loadState = 2
    }

    companion object {
        @JvmStatic
        fun newInstance(bottomSheet: BottomSheet): BrowserBottomSheetFragment {
            val fragment = BrowserBottomSheetFragment()
            val args = Bundle()
            // url, html and pull url are stored only when they are not blank, each with the values
            // that belong to it. history and height are always stored.
            if (bottomSheet.url != null && !bottomSheet.url.isBlank()) {
                args.putString(ARG_BROWSER_URL, bottomSheet.url)
                args.putString(ARG_ACTION, bottomSheet.action)
                // The parser gives the action in lowercase, the form that onStart compares with
                // "get" and "post".
                if (bottomSheet.action.lowercase(Locale.ROOT) == "post") {
                    args.putString(ARG_POSTDATA_JSON, JsonUtils.toPostJson(bottomSheet.postData))
                }
            }
            if (bottomSheet.html != null && !bottomSheet.html.isBlank()) {
                args.putString(ARG_BROWSER_HTML, bottomSheet.html)
            }
            if (bottomSheet.pullUrl != null && !bottomSheet.pullUrl.isBlank()) {
                args.putString(ARG_BROWSER_PULL_URL, bottomSheet.pullUrl)
                args.putString(ARG_PULL_ACTION, bottomSheet.pullAction)
            }
            // If history is null, a null is stored, and getString in onCreate then falls back to
            // the default derived from the pull action.
            args.putString(ARG_HISTORY, bottomSheet.history)
            args.putInt(ARG_BROWSER_HEIGHT, bottomSheet.height)
            fragment.arguments = args
            return fragment
        }

        /**
         * Only these first two accessors are marked JvmStatic; the rest are reached through the
         * companion object.
         */
        @JvmStatic
        fun getSheetBehavior(f: BrowserBottomSheetFragment): BottomSheetBehavior<View> = f.behavior
        @JvmStatic
        fun hideSheet(f: BrowserBottomSheetFragment) = f.hideSheet()
        fun getLoadState(f: BrowserBottomSheetFragment) = f.loadState
        fun getPullUrl(f: BrowserBottomSheetFragment) = f.pullUrl
        fun getPullAction(f: BrowserBottomSheetFragment) = f.pullAction
        fun getHistory(f: BrowserBottomSheetFragment) = f.history
        fun loadUrl(f: BrowserBottomSheetFragment, url: String) = f.loadUrl(url)
        fun loadUrlWithHistory(f: BrowserBottomSheetFragment, url: String, history: Boolean) = f.loadUrlWithHistory(url, history)
        fun markLoaded(f: BrowserBottomSheetFragment) = f.markLoaded()

        /**
         * newInstance and onCreate share these keys, so a value round-trips only under the same
         * constant.
         */
        private val ARG_BROWSER_URL = "browser.url"
        private val ARG_BROWSER_HTML = "browser.html"
        private val ARG_ACTION = "browser.action"
        private val ARG_POSTDATA_JSON = "browser.postdatajson"
        private val ARG_BROWSER_PULL_URL = "browser.pullurl"
        private val ARG_PULL_ACTION = "browser.pullaction"
        private val ARG_HISTORY = "browser.history"
        private val ARG_BROWSER_HEIGHT = "browser.height"
    }

    /**
     * These defaults apply when the arguments omit a value: a GET with no body, history "1" and no
     * requested height.
     */
    private var url: String? = null
    private var html: String? = null
    internal var pullUrl: String? = null
    private var action = "get"
    private var postData: List<Any?> = emptyList()
    private var pullAction = "get"
    private var history = "1"
    internal var height = -1
    private var loadState = 1
}
