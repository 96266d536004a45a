/*
 * Builds a pop-up dialog around a web view run by its own BrowserPresenter, with a title line and
 * a countdown. The constructor collects request headers, credentials, device data and an
 * interactor from interfaces the context implements, builds a DialogPageRenderer and the
 * presenter, and prefills the stored credential. showCountdown writes the title and remaining
 * time, starts a TickingCountdownTimer, shows an AlertDialog over the reused root view and then
 * gives the page text to the presenter. The presenter's status callback dismisses the dialog and
 * clears the reference.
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
import app.webpage.BrowserCssAsset
import app.webpage.BrowserJsAsset
import app.webpage.ClientSettings
import app.webpage.DialogPageRenderer
import app.webpage.RequestParamsBuilder
import app.tips.SimpleWebViewLoader
import app.webview.GalaxyProvider
import app.webview.InteractorProvider
import app.webview.KtmlConverter
import app.webview.PageLoader
import app.webview.PageView
import app.webview.ResetState
import app.webview.StateListener
import me.zennovex.galachat.R
import me.zennovex.galaxy.DeviceInfoSource
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView
import java.util.Locale
import java.util.concurrent.TimeUnit

class CountdownOfferDialog(
    private val context: Context,
    layoutInflater: LayoutInflater,
    ktmlRepository: PageLoader,
    ktmlConverter: KtmlConverter,
    storageRepository: StorageRepository,
    webFilesRepository: WebFilesRepository,
    actions: PageView
) {

    /**
     * Inflated once without a parent and reused by every showCountdown call, so it is detached
     * before each new dialog.
     */
    private val root: View = layoutInflater.inflate(R.layout.offer_dialog, null)
    private var dialog: Dialog? = null
    private lateinit var presenter: BrowserPresenter
    private val webView: GalaxyWebView = root.findViewById<GalaxyWebView>(R.id.wv_browser)!!
    private val countdownView: TextView = root.findViewById<TextView>(R.id.dialog_title_countdown)!!
    private val titleView: TextView = root.findViewById<TextView>(R.id.dialog_title_text)!!
    /**
     * Nothing in this class reassigns state, so confirm always sends ResetState.
     */
    private var state: ResetState = ResetState
    private lateinit var staticPart: StaticPart
    private lateinit var dynamicPart: DynamicPartSource
    private var actionsListener: StateListener? = null
    private var signedUserRepository: CredentialProvider = NoSignedUser
    private lateinit var systemDataSource: DeviceInfoSource
    private lateinit var browserParent: InteractorProvider

    init {

        root.findViewById<View>(R.id.dialog_confirm_cancel)!!
            .setOnClickListener(ClickCallback(this))

        // staticPart and dynamicPart are lateinit and read unconditionally below, so the context
        // must implement RequestHeaderProvider or construction throws
        // UninitializedPropertyAccessException.
        if (context is RequestHeaderProvider) {
            staticPart = context.getStaticHeaders()
            dynamicPart = context.getDynamicHeaders()
        }

        if (context is StateListener) {
            actionsListener = context
        }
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
        // Likewise the context must supply the device data source and implement
        // InteractorProvider, since both lateinit fields go to the presenter unconditionally.
        if (context is GalaxyProvider) {
            systemDataSource = context.galaxy
        }
        if (context is InteractorProvider) {
            browserParent = context
        }
        val viewLoader = SimpleWebViewLoader(webView)
        // Passed as the presenter's status callback; clearing the reference after dismissing makes
        // getDialog return null until the next showCountdown.
        val callback: () -> Unit = { getDialog()?.dismiss(); clearDialog() }

        // The application context must implement Signer, otherwise this cast throws
        // ClassCastException.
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

    fun confirm() {
        actionsListener?.onStateChanged(state)
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    internal fun getDialog(): Dialog? {
        return dialog
    }

    internal fun getCountdownView(): TextView {
        return countdownView
    }


    /**
     * After this, dismissDialog and getDialog see no dialog until showCountdown creates a new one.
     */
    internal fun clearDialog() {
        dialog = null
    }


    fun showCountdown(text: String, title: String, endTimestamp: Long) {
        if (title.isNotBlank()) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }
        // Example: a diff of 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
        // %02d pads but does not cap, so 100 minutes prints three digits.
        var diff = endTimestamp - System.currentTimeMillis()
        var formatted: String = String.format(
            Locale.ROOT,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(diff),
            TimeUnit.MILLISECONDS.toSeconds(diff) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
        )
        countdownView.text = formatted
        // The timer gets a remaining time recomputed at this point, so it is at most diff.
        TickingCountdownTimer(this, endTimestamp - System.currentTimeMillis()).start()
        (root.parent as? ViewGroup)?.removeView(root)
        // root was detached just above because a view can have only one parent, and it now becomes
        // this dialog's view.
        val builder = AlertDialog.Builder(context)
            .setView(root)
            .setOnDismissListener(DismissCallback(this))
        dialog = builder.create()

        dialog!!.show()

        val window = dialog!!.window

        // Replaces the default window background with a transparent one. copyFrom keeps the
        // current attributes, so only the width changes, to the popup_width dimension.
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = WindowManager.LayoutParams()
            params.copyFrom(window.attributes)
            params.width = window.context.resources.getDimensionPixelSize(R.dimen.popup_width)
            window.attributes = params
        }

        // Page content goes to the presenter only after the dialog is shown and sized.
        presenter.setKtml(text)
    }


    companion object {
        @JvmStatic
        fun dismissDialog(dialog: CountdownOfferDialog) = dialog.dismissDialog()

        @JvmStatic
        fun confirm(dialog: CountdownOfferDialog) = dialog.confirm()
    }
}
