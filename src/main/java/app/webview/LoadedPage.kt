/*
 * A PageStatus with an optional session, which PageLoadHandler posts only when it is non-null.
 */
package app.webview

import app.menu.RequestInfo

class LoadedPage(code: Int, extra: Int, val session: RequestInfo?, enabled: Boolean) : PageStatus(code, enabled)
