/*
 * View callbacks: show an I/O error, show a message, hide loading.
 */
package app.pageview

import java.io.IOException

interface PageEvents {
    fun showError(error: IOException)
    fun showMessage(message: String)
    fun hideLoading()
}
