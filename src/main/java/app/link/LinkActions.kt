package app.link

import analytics.AnalyticsEvent
import app.menu.BottomSheet
import app.menu.KeyValuePart
import app.menu.RequestInfo
import app.page.PageInformation

// The actions DefaultLinkParser and the page bridge hand on. Objects carry no state.

/** Go back one page ("-", exit). */
object BackEvent : Action()

/** The "back" action. */
object AcceptEvent : Action()

/** The "quit" action. */
object ShowEvent : Action()

/** Open the client settings. */
object CloseEvent : Action()

/** Start account recovery. */
object RecoverEvent : Action()

/** Ask the user to rate the app. */
object UpdateEvent : Action()

/** Open the system settings of the app. */
object FinishEvent : Action()

/** Open the system notification settings of the app. */
object ResetEvent : Action()

/** A refresh with no URL. */
object PauseEvent : Action()

/** Run action after the user confirms text; yes and no are the button labels. */
class DialogEvent(val action: Action, val text: String, val yes: String?, val no: String?) : Action()

/** Pick a photo and post it with parts to href. */
class PromptRequest(val href: String, val parts: List<KeyValuePart>, val reload: Boolean) : Action()

/** Take a photo and post it with parts to href. */
class SendRequest(val href: String, val parts: List<KeyValuePart>, val reload: Boolean) : Action()

/** An action run outside the page (sms, a bottom sheet posted to). */
class NestedAction(val action: Action) : Action()

/** Open the offer wall with a parameter. */
class TextAction(val text: String) : Action()

/** Buy the product with this id. */
class OpenUrl(val productId: String) : Action()

/** Open href in an outside browser. */
class TextEvent(val href: String) : Action()

/** Register through href with the auth code. */
class KeyValueEvent(val href: String, val code: String) : Action()

/** A page's "pageinformation:" answer: its scroll offset, action and input values. */
class ActionRequest(val info: PageInformation) : Action()

/** A "send:" command: text to send to the chat. */
class CommandEvent(val command: String) : Action()

/** Show a bottom sheet. */
class BottomSheetAction(val sheet: BottomSheet) : Action()

/** Show a note. */
class NoteAction(val info: RequestInfo) : Action()

/** A recovery code the page returned. */
class RecoveryCodeEvent(val code: String) : Action()

/** An analytics event the page raised. */
class ResultEvent(val event: AnalyticsEvent) : Action()
