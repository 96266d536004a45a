/*
 * Shows a confirmation dialog whose body is page markup rendered in a GalaxyWebView, with an OK
 * and a Cancel button below it. onAttach takes repositories, header sources, the page view and the
 * listener from the host context and builds the page renderer. onCreate reads the
 * ConfirmationModel from the arguments. onViewCreated wraps the web view in a BrowserPresenter and
 * fills in the markup and button labels from the model. onOkClicked and onCancelClicked report
 * true and false to the listener, then dismiss the dialog. The lateinit fields set in onAttach are
 * read in onViewCreated, so the lifecycle order must hold.
 */
package browser.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.link.AppComponentProvider
import app.menu.CredentialProvider
import app.menu.NoSignedUser
import app.menu.Signer as SignManager
import app.network.DynamicPartSource
import app.network.RequestHeaderProvider
import app.network.StaticPart
import app.storage.StorageRepository
import app.tips.SimpleWebViewLoader
import app.webfiles.WebFilesRepository
import app.webpage.BrowserCssAsset
import app.webpage.BrowserJsAsset
import app.webpage.ClientSettings
import app.webpage.DialogPageRenderer
import app.webpage.RequestParamsBuilder
import app.webview.DefaultKtmlConverter
import app.webview.GalaxyProvider
import app.webview.PageLoader
import app.webview.PageView
import app.webview.ViewProvider
import me.zennovex.galachat.R
import me.zennovex.galaxy.DeviceInfoSource
import me.zennovex.galaxy.browser.ui.ConfirmationModel
import me.zennovex.galaxy.browser.ui.widget.GalaxyWebView

class ConfirmationDialogFragment : DialogFragment() {
	/**
	 * Created in onViewCreated, once the web view exists.
	 */
	private lateinit var browserUi: BrowserPresenter
	/**
	 * Assigned only when the host implements VisibilityListener, and the companion helpers read it
	 * unconditionally.
	 */
	private lateinit var listener: VisibilityListener

	private lateinit var ktmlRepository: PageLoader
	private lateinit var ktmlConverter: DefaultKtmlConverter

	private lateinit var storageRepository: StorageRepository
	private lateinit var systemDataSource: DeviceInfoSource
	private lateinit var staticPart: StaticPart
	private lateinit var dynamicPart: DynamicPartSource
	private lateinit var template: DialogPageRenderer
	private lateinit var browserActions: PageView
	private lateinit var callbackHost: CredentialProvider
	private lateinit var signManager: SignManager

	/**
	 * Stays null when the arguments lack the model; the web view then gets no markup and the
	 * buttons keep their layout text.
	 */
	private var confirmationModel: ConfirmationModel? = null
	private lateinit var buttonOk: TextView
	private lateinit var buttonCancel: TextView

	private lateinit var webFilesRepository: WebFilesRepository

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is AppComponentProvider) {
			ktmlRepository = context.provideKtmlRepository()
			ktmlConverter = DefaultKtmlConverter(context.provideKtmlSource(), SeparateScriptsRefAlt)
			storageRepository = context.provideStorageRepository()
			webFilesRepository = context.provideWebFilesRepository()
		}

		if (context is ViewProvider) {
			browserActions = context.getPageView()
		}

		if (context is VisibilityListener) {
			listener = context
		}

		if (context is RequestHeaderProvider) {
			staticPart = context.getStaticHeaders()
			dynamicPart = context.getDynamicHeaders()
		}

		// Falls back to NoSignedUser so that the request builder always has a credential provider.
		callbackHost =
			(if (context is CredentialProvider) context else NoSignedUser) as CredentialProvider

		val requestBuilder = RequestParamsBuilder(callbackHost, staticPart, dynamicPart)
		val browserClient =
			ClientSettings(context)
		val jsFilePath = BrowserJsAsset(context).getCachedPath()
		val cssFilePath = BrowserCssAsset(context).getCachedPath()

		template = DialogPageRenderer(
			requestBuilder,
			browserClient,
			jsFilePath,
			cssFilePath
		)

		if (context is GalaxyProvider) {
			systemDataSource = context.galaxy
		}

		// Cast unconditionally, so the Application object must implement the signer type.
		signManager = context.applicationContext as SignManager
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The arguments are filled by newInstance under the same key.
		arguments?.apply {
			confirmationModel = getParcelable("confirmationModel")
		}

		setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	) = inflater.inflate(R.layout.fr_confirmation_browser_dialog, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val webView = view.findViewById<GalaxyWebView>(R.id.wv_browser)!!

		val simpleWebViewLoader = SimpleWebViewLoader(webView)

		// CancelDismissAction lets the presenter report a fold of false and close this dialog.
		browserUi = BrowserPresenter(
			webView,
			simpleWebViewLoader,
			null,
			ktmlRepository,
			ktmlConverter,
			storageRepository,
			template,
			systemDataSource,
			null,
			CancelDismissAction(this),
			browserActions,
			signManager,
			webFilesRepository,
			null
		)

		buttonOk = view.findViewById<TextView>(R.id.confirm_button_ok)!!
		buttonCancel = view.findViewById<TextView>(R.id.confirm_button_cancel)!!
		buttonOk.setOnClickListener(SwitchClickListener(1, this))
		buttonCancel.setOnClickListener(CollapseClickListener(this, 1))

		// A label is replaced only when the model supplies non-null text for it.
		confirmationModel?.apply {
			browserUi.setKtml(ktml)
			okButtonText?.let {
				buttonOk.text = it
			}
			cancelButtonText?.let {
				buttonCancel.text = it
			}
		}
	}

	/**
	 * Only delegates to super.
	 */
	@Suppress("RedundantOverride")
	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
	}

	companion object {
		@JvmStatic
		fun onCancelClicked(fragment: ConfirmationDialogFragment) {
			fragment.listener.onFolded(false)
			fragment.dismiss()
		}

		@JvmStatic
		fun onOkClicked(fragment: ConfirmationDialogFragment) {
			fragment.listener.onFolded(true)
			fragment.dismiss()
		}

		@JvmStatic
		fun newInstance(confirmationModel: ConfirmationModel): ConfirmationDialogFragment {
			val args = Bundle()
			args.putParcelable("confirmationModel", confirmationModel)
			return ConfirmationDialogFragment().apply {
				arguments = args
			}
		}

		/**
		 * Exposes the private listener to CancelDismissAction.
		 */
		fun getListener(ss: ConfirmationDialogFragment): VisibilityListener {
			return ss.listener
		}
	}
}
