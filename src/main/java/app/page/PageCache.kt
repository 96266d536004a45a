package app.page

import android.content.Context
import app.json.JsonUtils
import app.webview.HtmlPage
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class PageCache {
    private val pageFile = "/lastpage.cache"
    private val detailsFile = "/lastpagedetails.cache"

    /**
     * Page and details are written by two independent writers, so either file can be newer than
     * the other.
     */
    fun savePage(context: Context, page: HtmlPage) {
        io.reactivex.Single.just(page)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(LastPageWriter(context, this))
        io.reactivex.Single.just(page)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(PageDetailsWriter(context, this, page))
    }

    /**
     * Reads both cache files off the calling thread and hands the rebuilt page to the callback.
     */
    fun loadLastPage(context: Context, originalOrientation: String, instanceTime: Long, callback: (HtmlPage) -> Unit) {
        val loaderObservable = io.reactivex.Single.create<HtmlPage> { emitter ->
            readCachedPage(
                context,
                this,
                originalOrientation,
                instanceTime,
                emitter
            )
        }
        loaderObservable
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(PageLoadObserver(callback))
    }

    internal companion object {
        fun getDetailsFile(cache: PageCache) = cache.detailsFile

        fun getPageFile(cache: PageCache) = cache.pageFile

        @Throws(IOException::class)
        fun readCachedPage(
            context: Context,
            cache: PageCache,
            originalOrientation: String,
            instanceTime: Long,
            callback: io.reactivex.SingleEmitter<HtmlPage>
        ) {
            var line: String? = null
            var fileReader = FileReader(File(context.cacheDir, cache.pageFile))
            var bufferedReader = BufferedReader(fileReader)
            val page = StringBuilder()
            // readLine drops line endings, so each line is re-terminated with a newline; trim
            // later removes the last one.
            while ({ line = bufferedReader.readLine(); line }() != null) {
                page.append(line).append('\n')
            }
            bufferedReader.close()
            val pageHtml = page.toString()
            // The builder is reused for the details file, so it must be emptied first.
            page.setLength(0)
            fileReader = FileReader(File(context.cacheDir, cache.detailsFile))
            bufferedReader = BufferedReader(fileReader)
            while ({ line = bufferedReader.readLine(); line }() != null) {
                page.append(line).append('\n')
            }
            bufferedReader.close()
            val result: HtmlPage
            // Unreadable details yield a bare page that keeps only the cached HTML.
            result = try {
                val details = JSONObject(page.toString())
                val jheaders = details.optJSONObject("headers")
                val headers = JsonUtils.parseHeaders(jheaders)
                val url = details.optString("url")
                val scripts = details.optString("scripts")
                val orientation = details.optString("orientation")
                HtmlPage("", url = url, scripts = scripts, headers = headers).also { r ->
                    r.orientation = orientation
                }
            } catch (e: JSONException) {
                HtmlPage("")
            }
            result.html = pageHtml.trim()
            // A changed orientation marks the page as a rotation and adopts the new orientation;
            // otherwise it counts as deleted and takes the instance time.
            if (originalOrientation != result.orientation) {
                result.mode = "rotation"
                result.orientation = originalOrientation
            } else {
                result.mode = "deleted"
                result.timestamp = instanceTime
            }
            callback.onSuccess(result)
        }
    }
}
