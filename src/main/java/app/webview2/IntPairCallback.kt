/*
 * Declares a single-method callback that receives two integer values together.
 */
package app.webview2

interface IntPairCallback {
    fun accept(first: Int, second: Int)
}
