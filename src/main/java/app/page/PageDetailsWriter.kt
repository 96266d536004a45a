package app.page

import android.content.Context
import app.json.JsonUtils
import app.webview.HtmlPage
import java.io.File
import java.io.FileOutputStream

internal class PageDetailsWriter(
    private val context: Context,
    private val cache: PageCache,
    private val page: HtmlPage
) : subscriptions.AsyncCallback<HtmlPage>() {

    override fun onError(throwable: Throwable) {
        // Nothing to do
    }

    /**
     * Writes the details of the page given at construction, not the emitted pageModel, so both
     * must be the same page.
     */
    override fun onSuccess(pageModel: HtmlPage) {
        try {
            val fos = FileOutputStream(File(context.cacheDir.absoluteFile.toString() + PageCache.getDetailsFile(cache)))
            fos.write(JsonUtils.pageDetailsToJson(page).toByteArray())
            fos.close()
        } catch (e: Exception) {
            // Nothing to do
        }
    }
}
