/*
 * Writes the HTML of a page emitted by PageCache.savePage to the page cache file under the cache
 * directory, replacing any earlier copy.
 */
package app.page

import android.content.Context
import app.webview.HtmlPage
import java.io.File
import java.io.FileOutputStream

internal class LastPageWriter(
    private val context: Context,
    private val cache: PageCache
) : subscriptions.AsyncCallback<HtmlPage>() {

    override fun onError(throwable: Throwable) {
        // Nothing to do
    }

    override fun onSuccess(pageModel: HtmlPage) {
        try {
            // The file name starts with a slash, so plain concatenation forms the path; write
            // errors are only printed.
            val fos = FileOutputStream(File(context.cacheDir.absoluteFile.toString() + PageCache.getPageFile(cache)))
            fos.write(pageModel.html.toByteArray())
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
