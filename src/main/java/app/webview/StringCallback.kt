/*
 * A single-method callback that receives one string value.
 */
package app.webview

interface StringCallback {
    fun onValue(value: String)
}
