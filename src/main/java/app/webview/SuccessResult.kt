/*
 * A loaded KtmlDocument plus messages that the navigators attach through withFeatures.
 */
package app.webview

import app.ktml.KtmlDocument

class SuccessResult(val page: KtmlDocument, messages: ArrayList<*>) : ResultBase() {
    val messages: List<*> = messages
}
