/*
 * Adapts network callbacks into ResultBase values. An IOException becomes a FailureResult. Any
 * response, whatever its status code, is read in full and delivered as a parsed KtmlDocument
 * inside a SuccessResult.
 */
package net.rentarex

import app.menu.ParserUtils
import app.webview.FailureResult
import app.webview.ResultBase
import app.webview.SuccessResult
import okhttp3.Response
import app.ktml.KtmlDocument
import java.io.IOException

class PageResponseCallback internal constructor(
   private val callback: (ResultBase) -> Unit
) : app.network.ResponseCallback {
    override fun onFailure(exception: IOException) {
        callback.invoke(FailureResult(exception))
    }

    override fun onResponse(response: Response) {
        val headers = ParserUtils.parseHeaders(response.headers.toList())
        val body = response.body?.string() ?: ""
        // The URL is taken from the response's own request, so after redirects it is the final
        // URL, not the one first requested.
        val url = response.request.url.toString()
        val pageData = KtmlDocument(body, url)
        callback.invoke(SuccessResult(pageData, headers))
    }
}
