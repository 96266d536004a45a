package app.link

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
    private val actions: PageView
) {
    fun send(request: Any) {
        loadingStarted()
        when (request) {
            is NavigateRequest -> loader.navigateTo(request.url, request.history)
            is LoadRequest -> loader.navigateTo(request.url, request.history)
            is PostRequest -> saver.open(request.url, request.postData, request.reload)
            is String -> writer.renderText(request)
        }
    }

    fun submitPassword(pwd: String, formIndex: Int, fieldIndex: Int) {
        callback.fillPasswordField(pwd, formIndex, fieldIndex)
    }

    fun dispatch(action: Action) {
        when (action) {
            is UrlFlag -> send(NavigateRequest(action.url, action.enabled, 2))
            is UrlToggle -> callback.submitForm(action.url, action.enabled)
            is PostRequest -> send(action)
            is BackEvent -> callback.back()
            is PageInfoEvent -> {
                callback.onPageInfo(action.page)
                callback.onPageParsed()
            }
            is ItemPosition -> callback.needSmiles(action.itemId, action.position)
            is NoteAction -> actions.onSubmit(action.info)
            is RecoveryCodeEvent -> actions.recoveryCode(action.code)
            is ResultEvent -> actions.onEvent(action.event)
            is BottomSheetAction -> actions.onClick(action.sheet)
            is CommandEvent -> actions.onCommand(action.command)
            is TextEvent -> actions.onOpenUrl(action.href, true)
            is LinkItem -> actions.onOpenUrl(action.href, true)
            is ShowEvent -> actions.onPageFinished()
            is CloseEvent -> actions.onStop()
            is PlanetEntry -> actions.onItemSelected(action.level, action.planetName)
            is MenuHolder -> actions.onPostData(action.menu.title, action.menu.items as List<String>)
            is NestedAction -> {
                val sms = action.action
                if (sms is LabelPair) actions.onSmsCodeSubmit(sms.first ?: "null", sms.second ?: "", sms.second ?: "")
            }
            else -> {}
        }
    }
}
