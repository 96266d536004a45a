/*
 * Turns page loads and form submissions into OkHttp requests sent through sendPlain, and reports
 * the outcome to the caller's callback via PageResponseCallback. submitForm picks the body
 * encoding from the form items, applies the caller's headers and builds a POST. loadUrl does the
 * same for a request with no body.
 */
package net.rentarex

import app.menu.FilePart
import app.menu.KeyValuePart
import app.menu.ParserUtils
import app.network.NetworkClient
import app.webview.PageLoader
import app.webview.ResultBase
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import app.browser.StreamRequestBody

class AlternateHttpRequester(
    private val httpClient: NetworkClient
) : PageLoader {
    override fun submitForm(
        url: String,
        formData: List<*>,
        headers: Map<String, String>,
        callback: (ResultBase) -> Unit
    ) {
        // Any single FilePart switches the whole body to multipart: two KeyValueParts give a
        // url-encoded body, while adding one file gives a multipart body carrying all three.
        val fileParts = formData.filterIsInstance<FilePart>()
        val body = if (fileParts.isEmpty()) {
            val formBodyBuilder = FormBody.Builder()
            formData.forEach {
                // Items that are neither KeyValuePart nor FilePart are dropped silently.
                if (it is KeyValuePart)
                    formBodyBuilder.add(it.key, it.value)
            }
            formBodyBuilder.build()
        } else {
            val multipartBuilder = MultipartBody.Builder()
            formData.forEach {
                if (it is KeyValuePart)
                    multipartBuilder.addFormDataPart(it.key, it.value)
                else if (it is FilePart) {
                    val mime = if (it.fileName != null)
                        it.fileName.toMediaType()
                    else
                        "image/*".toMediaType()
                    // Every file goes under the field name "image", with the part's name as the
                    // filename.
                    multipartBuilder.addFormDataPart("image", it.name, StreamRequestBody(mime, it.stream))
                }
            }
            // Without this, the builder would keep its default multipart/mixed type.
            multipartBuilder.setType("multipart/form-data".toMediaType())
            multipartBuilder.build()
        }
        val request = Request.Builder()
            .url(url)
            .post(body)
        // Headers must be applied to the builder before build(), because the built Request is
        // immutable.
        ParserUtils.applyHeaders(request, headers)
        val request1 = request
            .let {
                return@let it.build()
            }
        httpClient.sendPlain(request1, PageResponseCallback(callback), null)
    }

    override fun loadUrl(url: String, headers: Map<String, String>, callback: (ResultBase) -> Unit) {
        // No method is set, so OkHttp's default GET is used.
        val request = Request.Builder()
            .url(url)
        ParserUtils.applyHeaders(request, headers)
        val request1 = request
            .let {
                return@let it.build()
            }
        httpClient.sendPlain(request1, PageResponseCallback(callback), null)
    }
}
