/*
 * Routes two kinds of input. send first calls loadingStarted, then picks a target by the request's
 * type. dispatch maps each Action type to one call: on send, on the browser callback, on the host
 * PageView, or on the image picker. Action types it does not list fall into the empty else and are
 * dropped without notice. A DialogEvent comes back into dispatch with its inner action only after
 * the host's dialog answers true.
 */
package app.link

import app.menu.Message2
import app.page.ImagePicker
import app.page.PageInformation
import app.webview.NavigationBase
import app.webview.PageView
import app.webview.PostOpenerBase
import app.webview.TextPageRenderer

/**
 * Runs the browser's requests and the page's actions: loads and posts go to the loader and the
 * saver, inline markup to the writer, the rest to the browser (callback) or the host (actions).
 */
class RequestDispatcher(
    private val loader: NavigationBase,
    private val saver: PostOpenerBase,
    private val writer: TextPageRenderer,
    private val callback: RequestCallback,
    private val loadingStarted: () -> Unit,
    private val actions: PageView,
    private val pageInformation: (PageInformation) -> Unit,
    private val imagePicker: () -> ImagePicker?
) {
    /**
     * NavigateRequest and LoadRequest end in the same navigateTo call. A plain String is taken as
     * markup to render, not as a URL.
     */
    fun send(request: Any) {
        loadingStarted()
        // The when has no else: an object of any other type does nothing, although loadingStarted
        // has already run.
        when (request) {
            is NavigateRequest -> loader.navigateTo(request.url, request.history)
            is LoadRequest -> loader.navigateTo(request.url, request.history)
            is PostRequest -> saver.open(request.url, request.postData, request.reload)
            is String -> writer.renderText(request)
        }
    }

    /**
     * Passes straight through to the browser, which fills the password into the field at that form
     * and field index.
     */
    fun submitPassword(pwd: String, formIndex: Int, fieldIndex: Int) {
        callback.fillPasswordField(pwd, formIndex, fieldIndex)
    }

    /**
     * Branches are checked top to bottom. UrlFlag becomes a NavigateRequest with mode 2 and its
     * flag as history, while UrlToggle posts the page's form instead. A LinkItem with items goes
     * to onParsePost as (Int, ByteArray) pairs; without items, href opens with true.
     */
    fun dispatch(action: Action) {
        // BackEvent and AcceptEvent both end in callback.back(), and the Boolean it returns is
        // dropped.
        when (action) {
            is UrlFlag -> send(NavigateRequest(action.url, action.enabled, 2))
            is UrlToggle -> callback.submitForm(action.url, action.enabled)
            is PostRequest -> send(action)
            is BackEvent -> callback.back()
            is PageInfoEvent -> {
                // The page info is handed over before onPageParsed, so the browser already has it
                // when it reacts to the parse.
                callback.onPageInfo(action.page)
                callback.onPageParsed()
            }
            is ItemPosition -> callback.needSmiles(action.itemId, action.position)
            is NoteAction -> actions.onSubmit(action.info)
            is RecoveryCodeEvent -> actions.recoveryCode(action.code)
            is ResultEvent -> actions.onEvent(action.event)
            is BottomSheetAction -> actions.onClick(action.sheet)
            is CommandEvent -> actions.onCommand(action.command)
            is TextEvent -> actions.onLink(action.href)
            is LinkItem -> if (action.items != null) actions.onParsePost(action.href, action.items as List<Pair<Int, ByteArray>>) else actions.onOpenUrl(action.href, true)
            is ShowEvent -> actions.onPageFinished()
            is CloseEvent -> actions.onStop()
            is PlanetEntry -> actions.onItemSelected(action.level, action.planetName)
            is MenuHolder -> actions.onPostData(action.menu.title, action.menu.items as List<String>)
            is NestedAction -> {
                // Only a LabelPair or a BottomSheetAction inside is acted on; any other wrapped
                // action is ignored.
                val sms = action.action
                // A null first is passed as the text "null" and a null second as "". The second
                // value fills both the second and third arguments.
                if (sms is LabelPair) actions.onSmsCodeSubmit(sms.first ?: "null", sms.second ?: "", sms.second ?: "")
                else if (sms is BottomSheetAction) actions.onClick(sms.sheet)
            }
            is ActionRequest -> pageInformation(action.info)
            is PromptRequest -> imagePicker()?.pickImage(action.href, action.parts, action.reload)
            is SendRequest -> imagePicker()?.captureImage(action.href, action.parts, action.reload)
            // The host asks first; its dialog answers true (OK) or false, and OK runs the action.
            is DialogEvent -> actions.onRegister(action.text, action.yes, action.no) { ok: Any? -> if (ok == true) dispatch(action.action) }
            is OpenUrl -> actions.onParam(action.productId)
            is TextAction -> actions.onParamChange(action.text)
            is KeyValueEvent -> callback.sendRegister(action.href, action.code)
            is RecoverEvent -> callback.requestRecoveryCode()
            is UpdateEvent -> actions.onResume()
            is RateAppDialogAction -> actions.onRefresh()
            is FinishEvent -> actions.onRetry()
            is ResetEvent -> actions.onClose()
            is AcceptEvent -> callback.back()
            is PauseEvent -> actions.onReload()
            is NamedPair -> actions.onFormSubmit(Message2(action.first ?: "", action.second ?: ""))
            is StringPair -> actions.onTextLink(action.first ?: "", action.second ?: "")
            is Idle -> callback.onLoadFinished()
            is FlaggedText -> callback.postExtBrowser(action.text ?: "", action.flagged)
            else -> {}
        }
    }
}
