/*
 * A ResultBase that holds an IOException, which the navigators turn into ErrorOutput.
 */
package app.webview

import java.io.IOException

class FailureResult(val message: IOException) : ResultBase()
