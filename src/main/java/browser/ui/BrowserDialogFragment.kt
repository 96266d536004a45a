/*
 * Hosts a browser page inside a dialog. onAttach gathers repositories, headers, credentials and
 * the page renderer from the host context. onCreate reads the page source from the arguments.
 * onViewCreated wires all of them into a BrowserUI around the layout's web view. Several lateinit
 * fields are set only when the context implements the matching provider interface, so later steps
 * depend on the host implementing those interfaces. Every dismissal, whether from the cancel
 * button or from BrowserUI through BrowserDialogCallback, reports dismissState to a listening
 * context.
 */
package browser.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.network.DynamicPartSource
import app.network.RequestHeaderProvider
import app.network.StaticPart
import app.webpage.BrowserCssAsset
import app.webpage.BrowserJsAsset
import app.webpage.ClientSettings
import app.webpage.DialogPageRenderer
import app.webpage.RequestParamsBuilder
import app.webview.DefaultKtmlConverter
import app.webview.GalaxyProvider
import app.webview.InteractorProvider
import app.webview.PageLoader
import app.webview.PageView
import app.webview.ResetState
import app.webview.StateBase
import app.webview.StateListener
import app.webview.ViewProvider
import app.tips.SimpleWebViewLoader
import app.link.AppComponentProvider
import me.zennovex.galachat.R
import me.zennovex.galaxy.DeviceInfoSource
import app.menu.CredentialProvider
import app.menu.NoSignedUser
import app.menu.Signer as SignManager
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView
import app.storage.StorageRepository
import app.webfiles.WebFilesRepository

class BrowserDialogFragment : DialogFragment() {

    private var url: String? = null
    private var html: String? = null

    private var dialogListener: StateListener? = null

    /**
     * Sent to the listener in onDismiss; it stays ResetState unless a caller assigns another state
     * before the dialog closes.
     */
    var dismissState: StateBase = ResetState

    private lateinit var browserActions: PageView
    private lateinit var webView: GalaxyWebView
    private lateinit var browserUI: BrowserUI

    private lateinit var template: DialogPageRenderer
    private lateinit var ktmlRepository: PageLoader
    private lateinit var ktmlConverter: DefaultKtmlConverter
    private lateinit var storageRepository: StorageRepository
    private lateinit var webFilesRepository: WebFilesRepository

    /**
     * Nullable because neither the parent fragment nor the context has to supply an interactor;
     * BrowserUI receives it as is.
     */
    private var browserHost: InteractorProvider? = null
    private lateinit var staticPart: StaticPart
    private lateinit var dynamicPart: DynamicPartSource
    private lateinit var systemDataSource: DeviceInfoSource
    private lateinit var signManager: SignManager
    private lateinit var signedUserRepository: CredentialProvider

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Writes only the html key, so url stays null and onViewCreated renders this markup
         * instead of navigating.
         */
        @JvmStatic
        fun newInstance(html: String) = BrowserDialogFragment().apply {
            arguments = Bundle().apply {
                putString("browser.html", html)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AppComponentProvider) {
            ktmlRepository = context.provideKtmlRepository()
            ktmlConverter = DefaultKtmlConverter(context.provideKtmlSource(), SeparateScriptsFunction)
            storageRepository = context.provideStorageRepository()
            webFilesRepository = context.provideWebFilesRepository()
        }
        if (context is StateListener) {
            dialogListener = context
        }

        if (context is ViewProvider) {
            browserActions = context.getPageView()
        }

        if (context is RequestHeaderProvider) {
            staticPart = context.getStaticHeaders()
            dynamicPart = context.getDynamicHeaders()
        }

        // Falls back to NoSignedUser when the context holds no credentials, so getCredential in
        // onViewCreated still has a source.
        signedUserRepository = context as? CredentialProvider ?: NoSignedUser
        // Reads staticPart and dynamicPart, so the context must be a RequestHeaderProvider;
        // otherwise reading these lateinit fields throws UninitializedPropertyAccessException.
        val rp = RequestParamsBuilder(
            signedUserRepository,
            staticPart,
            dynamicPart
        )

        template = DialogPageRenderer(
            rp,
            ClientSettings(context),
            BrowserJsAsset(context).getCachedPath(),
            BrowserCssAsset(context).getCachedPath()
        )

        if (context is GalaxyProvider) {
            systemDataSource = context.galaxy
        }

        // The application object must implement SignManager, or this cast throws
        // ClassCastException during attach.
        signManager = context.applicationContext as SignManager

        // An interactor from a parent fragment takes precedence over one from the context.
        browserHost = (parentFragment as? InteractorProvider) ?: context as? InteractorProvider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance never writes the url key, so url is set only when a caller builds the
        // arguments bundle itself.
        arguments?.let { args ->
            url = args.getString("browser.url")
            html = args.getString("browser.html")
        }
        setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_browser_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById<GalaxyWebView>(R.id.wv_browser)!!

        view.findViewById<View>(R.id.dialog_confirm_cancel)!!.setOnClickListener {
            dismiss()
        }

        val webViewLoader = SimpleWebViewLoader(webView)
        // The argument order must match BrowserUI's constructor; BrowserDialogCallback lets
        // BrowserUI close this dialog.
        browserUI = BrowserUI(
            webView,
            webViewLoader,
            null,
            ktmlRepository,
            ktmlConverter,
            storageRepository,
            template,
            systemDataSource,
            null,
            BrowserDialogCallback(this),
            browserActions,
            signManager,
            webFilesRepository,
            browserHost
        )

        val account = signedUserRepository.getCredential()
        // Runs before navigate or setKtml, so the credentials are already set when content starts
        // loading.
        browserUI.fillPassword(account.pass, account.id, account.id)

        // A url takes precedence over html, and if neither argument is present nothing is loaded.
        // For example, newInstance(markup) leaves url null, so setKtml receives the markup.
        url?.let { browserUI.navigate(it) }
            ?: html?.let { browserUI.setKtml(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, so a listening context hears dismissState however the
        // dialog closed.
        dialogListener?.onStateChanged(dismissState)
    }
}
