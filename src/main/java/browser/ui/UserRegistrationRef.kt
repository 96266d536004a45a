package browser.ui

import app.webview.PageView

// Function reference to PageView.onLogin (userRegistration is the same report under another name).
internal class UserRegistrationRef(
    private val receiver: PageView,
) : (Int, String, String) -> Unit {
    override fun invoke(id: Int, nick: String, password: String) {
        // Forwards the arguments unchanged and in the same order.
        receiver.onLogin(id, nick, password)
    }
}
