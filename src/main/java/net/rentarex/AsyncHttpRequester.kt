/*
 * Builds OkHttp requests for page loads and form submissions and sends each through sendWithRetry,
 * passing the outcome to the caller's callback via PageResponseCallback. submitForm encodes the
 * form as url-encoded or multipart, depending on whether any file items are present, then applies
 * the caller's headers and posts it. loadUrl sends a GET with the same header handling.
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

class AsyncHttpRequester(
    private val httpClient: NetworkClient
) : PageLoader {
    override fun submitForm(
        url: String,
        formData: List<*>,
        headers: Map<String, String>,
        callback: (ResultBase) -> Unit
    ) {
        // The presence of any FilePart decides the encoding: [key, key] becomes a url-encoded
        // body, and [key, file] becomes a multipart body carrying both.
        val fileParts = formData.filterIsInstance<FilePart>()
        val body = if (fileParts.isEmpty()) {
            val formBodyBuilder = FormBody.Builder()
            // Only KeyValuePart items are written here; anything else in the untyped list is
            // skipped.
            formData.forEach {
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
                    // The file goes in the field "image", with name as the filename.
                    multipartBuilder.addFormDataPart("image", it.name, StreamRequestBody(mime, it.stream))
                }
            }
            // Replaces the builder's default multipart/mixed type with multipart/form-data.
            multipartBuilder.setType("multipart/form-data".toMediaType())
            multipartBuilder.build()
        }
        val request = Request.Builder()
            .url(url)
            .post(body)

        // This mutates the builder, so it has to run before build().
        ParserUtils.applyHeaders(request, headers)
        val request1 = request
            .let {
                return@let it.build()
            }
        httpClient.sendWithRetry(request1, PageResponseCallback(callback), null)
    }

    override fun loadUrl(url: String, headers: Map<String, String>, callback: (ResultBase) -> Unit) {
        // No method is set, so OkHttp's default GET applies.
        val request = Request.Builder()
            .url(url)
        ParserUtils.applyHeaders(request, headers)
        val request1 = request
            .let {
                return@let it.build()
            }
        httpClient.sendWithRetry(request1, PageResponseCallback(callback), null)
    }
}
