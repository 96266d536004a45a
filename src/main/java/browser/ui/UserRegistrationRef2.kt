/*
 * A three-argument function that forwards an id, nick and password to PageView.onLogin.
 */
package browser.ui

import app.webview.PageView

internal class UserRegistrationRef2(private val pageView: PageView) :
	Function3<Int, String, String, Unit> {
	override fun invoke(id: Int, nick: String, password: String) {
		pageView.onLogin(id, nick, password)
	}
}
