package browser.ui

import app.webview.PageView

internal class UserRegistrationRef2(private val pageView: PageView) :
	Function3<Int, String, String, Unit> {
	override fun invoke(p1: Int, p2: String, p3: String) {
		// Forwards all three registration values to the page view in the same order.
		pageView.onLogin(p1, p2, p3)
	}
}
