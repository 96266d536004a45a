/*
 * A ViewEvent that carries the IOException from a failed page load or form submit.
 */
package app.webview

import java.io.IOException

class ErrorOutput(val message: IOException) : ViewEvent()
