/*
 * Shows a pop-up dialog around a web view run by its own BrowserPresenter, with an optional title.
 * The constructor gathers headers, credentials and device data from interfaces the context
 * implements, builds the renderer and presenter, and prefills the stored credential. showDialog
 * creates and shows an AlertDialog over the reused root view, sizes its window, sets the title and
 * passes the page text to the presenter. The presenter's status callback, a DismissDialogAction,
 * dismisses the dialog and clears the reference.
 */
package browser.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.webfiles.WebFilesRepository
import app.menu.CredentialProvider
import app.menu.NoSignedUser
import app.menu.Signer as SignManager
import app.network.DynamicPartSource
import app.network.RequestHeaderProvider
import app.network.StaticPart
import app.storage.StorageRepository
import app.tips.SimpleWebViewLoader
import app.webpage.BrowserCssAsset
import app.webpage.BrowserJsAsset
import app.webpage.ClientSettings
import app.webpage.DialogPageRenderer
import app.webpage.RequestParamsBuilder
import app.webview.DefaultPageView
import app.webview.GalaxyProvider
import app.webview.InteractorProvider
import app.webview.KtmlConverter
import app.webview.PageLoader
import app.webview.ResetState
import app.webview.StateListener
import me.zennovex.galachat.R
import me.zennovex.galaxy.DeviceInfoSource
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

class SimpleOfferDialog(
    private val context: Context,
    layoutInflater: LayoutInflater,
    ktmlRepository: PageLoader,
    ktmlConverter: KtmlConverter,
    storageRepository: StorageRepository,
    webFilesRepository: WebFilesRepository,
    actions: DefaultPageView
) {

    /**
     * Inflated once with no parent; each showDialog detaches it from the earlier dialog before
     * reusing it.
     */
    private val root: View = layoutInflater.inflate(R.layout.dialog, null)
    private var dialog: Dialog? = null
    private lateinit var presenter: BrowserPresenter
    private val webView: GalaxyWebView = root.findViewById<GalaxyWebView>(R.id.wv_browser)!!
    private val titleView: TextView = root.findViewById<TextView>(R.id.dialog_title_text)!!
    /**
     * Never reassigned here, so confirm always reports ResetState.
     */
    private var state : ResetState = ResetState
    private lateinit var staticPart: StaticPart
    private lateinit var dynamicPart: DynamicPartSource
    private var actionsListener: StateListener? = null
    private var signedUserRepository: CredentialProvider = NoSignedUser
    private lateinit var systemDataSource: DeviceInfoSource
    private var browserParent: InteractorProvider? = null

    init {

        root.findViewById<View>(R.id.dialog_confirm_cancel)!!
            .setOnClickListener(SwitchClickListener(0, this))

        // Both lateinit header parts are read unconditionally below, so the context must implement
        // RequestHeaderProvider or construction throws UninitializedPropertyAccessException.
        if (context is RequestHeaderProvider) {
            staticPart = context.getStaticHeaders()
            dynamicPart = context.getDynamicHeaders()
        }

        if (context is StateListener) {
            actionsListener = context
        }
        // A context without credentials falls back to NoSignedUser, whose credential is still read
        // at the end of init.
        signedUserRepository =
            if (context is CredentialProvider) context else NoSignedUser

        val params = RequestParamsBuilder(signedUserRepository, staticPart, dynamicPart)
        val information = ClientSettings(context)
        val js =
            BrowserJsAsset(context).getCachedPath()
        val css =
            BrowserCssAsset(context).getCachedPath()

        val renderer = DialogPageRenderer(
            params,
            information,
            js,
            css
        )
        // The device data source is lateinit and passed to the presenter, so the context must
        // supply it here too.
        if (context is GalaxyProvider) {
            systemDataSource = context.galaxy
        }
        // Nullable, so a context that is not an InteractorProvider passes null to the presenter
        // instead of failing.
        browserParent = if (context is InteractorProvider) context else null

        val viewLoader = SimpleWebViewLoader(webView)
        val callback = DismissDialogAction(this)

        // Throws ClassCastException unless the application context implements Signer.
        val signer: SignManager = context.applicationContext as SignManager
        presenter = BrowserPresenter(
            browserView = webView,
            pageLoader = viewLoader,
            host = null,
            ktmlRepository = ktmlRepository,
            ktmlConverter = ktmlConverter,
            storageRepository = storageRepository,
            renderer = renderer,
            systemDataSource = systemDataSource,
            viewPagerInstance = null,
            statusCallback = callback,
            actions = actions,
            signer = signer,
            webFilesRepository = webFilesRepository,
            interactorProvider = browserParent
        )

        var userCredential = signedUserRepository.getCredential()
        presenter.fillPassword(
            userCredential.pass, userCredential.id, userCredential.id
        )


    }

    fun dismissDialog() {
        dialog?.dismiss()
    }


    internal fun confirm() {
        actionsListener?.onStateChanged(state)
    }

    internal fun getDialog(): Dialog? {
        return dialog
    }

    /**
     * DismissDialogAction calls this after dismissing, and afterwards getDialog returns null until
     * showDialog builds another dialog.
     */
    fun clearDialog() {
        dialog = null
    }


    /**
     * root is first removed from any earlier dialog's parent, because a view can have only one
     * parent, and then a new AlertDialog is built around it.
     */
    fun showDialog(text: String, title: String) {
        (root.parent as? ViewGroup)?.removeView(root)
        val builder = AlertDialog.Builder(context)
            .setView(root)
            .setOnDismissListener(DismissDelegate(this))
        dialog = builder.create()
        dialog!!.show()
        val window = dialog!!.window

        // Replaces the window background with a transparent one. copyFrom keeps the current
        // attributes, so only the width changes, to popup_width.
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = WindowManager.LayoutParams()
            params.copyFrom(window.attributes)
            params.width = window.context.resources.getDimensionPixelSize(R.dimen.popup_width)
            window.attributes = params
        }

        // A blank title, including an empty or whitespace-only one, hides the title view instead
        // of showing empty text.
        if(title.isNotBlank()) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        // The presenter receives the page text last, after the dialog is visible and sized.
        presenter.setKtml(text)
    }


    companion object {
        @JvmStatic
        fun dismissDialog(dialog: SimpleOfferDialog) = dialog.dismissDialog()

        @JvmStatic
        fun clearDialog(dialog: SimpleOfferDialog) = dialog.clearDialog()
    }
}
