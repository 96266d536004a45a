package app.network

import app.ktml.KtmlDefaults
import app.ktml.KtmlSource
import app.parts.CombinedParts
import io.reactivex.Scheduler
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client (OkHttp). Each request gets the X-Galaxy-* client headers; a host that the
 * scheme names as an alias is sent to the alias's servers, and sendWithRetry goes on to the next
 * server when one fails. Callbacks run on the given scheduler.
 */
open class NetworkClient(
    private val schemes: KtmlSource,
    private val scheduler: Scheduler,
    staticPart: StaticPart,
    dynamicPart: DynamicPartSource
) {
    /**
     * Headers are built anew for each request, so the dynamic values stay current.
     */
    private val parts = CombinedParts(staticPart, dynamicPart)

    @Volatile
    var signer: ParamSigner = DefaultParamSigner
        private set

    fun setAuth(signer: ParamSigner) {
        this.signer = signer
    }

    /** The scheme in use. */
    fun getSchemeCache(): model.HistoryStore = schemes.historyStore

    /** Fetches the scheme again and saves it; a failed fetch keeps the one in use. */
    fun refreshSchemes() {
        // This goes through sendWithRetry, so the scheme's own aliases can redirect the scheme
        // URL.
        val request = Request.Builder().url(KtmlDefaults.SCHEME_URL).build()
        sendWithRetry(request, object : ResponseCallback {
            override fun onFailure(exception: IOException) {}

            override fun onResponse(response: Response) {
                if (!response.isSuccessful) return
                try {
                    schemes.update(KtmlSource.parse(response.body?.string() ?: ""))
                } catch (e: JSONException) {
                }
            }
        }, null)
    }

    /**
     * Only the first server is tried; a failure never moves on to another one.
     */
    fun sendPlain(request: Request, callback: ResponseCallback, listener: ResultListener?) =
        send(withClientHeaders(request), hosts(request.url).take(1), callback, listener)

    fun sendWithRetry(request: Request, callback: ResponseCallback, listener: ResultListener?) =
        send(withClientHeaders(request), hosts(request.url), callback, listener)

    fun sendRequest(request: Request, callback: ResponseCallback, listener: ResultListener?) =
        sendWithRetry(request, callback, listener)

    /** Sends at once on the calling thread, trying each server in turn. */
    @Throws(IOException::class)
    fun execute(request: Request): Response {
        val prepared = withClientHeaders(request)
        var failure: IOException? = null
        // Only an IOException moves on to the next server. The first response returns, whatever
        // its status.
        for (url in hosts(request.url)) {
            try {
                return client.newCall(prepared.newBuilder().url(url).build()).execute()
            } catch (e: IOException) {
                failure = e
            }
        }
        // hosts never returns an empty list, so failure is set once every attempt has failed.
        throw failure!!
    }

    private fun send(request: Request, urls: List<HttpUrl>, callback: ResponseCallback, listener: ResultListener?) {
        // urls always has an element at index 0. Only this first call reaches the listener.
        val first = client.newCall(request.newBuilder().url(urls[0]).build())
        listener?.onResult(first)
        first.enqueue(Attempt(first, request, urls, 0, callback))
    }

    private inner class Attempt(
        val first: Call,
        val request: Request,
        val urls: List<HttpUrl>,
        val index: Int,
        val callback: ResponseCallback
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Cancelling the first call stops the whole chain, even while a later server is being
            // tried.
            if (first.isCanceled()) return
            if (index + 1 < urls.size) {
                client.newCall(request.newBuilder().url(urls[index + 1]).build())
                    .enqueue(Attempt(first, request, urls, index + 1, callback))
            } else {
                // Only the last server's error reaches the caller; earlier errors are dropped.
                scheduler.scheduleDirect { callback.onFailure(e) }
            }
        }

        /**
         * An HTTP error status still counts as a response, so no further server is tried.
         */
        override fun onResponse(call: Call, response: Response) {
            if (first.isCanceled()) {
                response.close()
                return
            }
            // The response is closed once the callback returns, so the body must be read inside
            // the callback.
            scheduler.scheduleDirect {
                try {
                    callback.onResponse(response)
                } catch (e: IOException) {
                    callback.onFailure(e)
                } finally {
                    response.close()
                }
            }
        }
    }

    /** The caller's own headers win over the client headers of the same name. */
    private fun withClientHeaders(request: Request): Request {
        val headers = Headers.Builder().addAll(request.headers)
        for ((name, value) in parts.headers()) {
            // The caller's header wins. addUnsafeNonAscii accepts non-ASCII values, for example in
            // the user agent.
            if (request.header(name) == null) headers.addUnsafeNonAscii(name, value)
        }
        return request.newBuilder().headers(headers.build()).build()
    }

    /** The URLs to try: the alias's servers when the scheme names the host, else the URL itself. */
    private fun hosts(url: HttpUrl): List<HttpUrl> {
        val reserved = schemes.historyStore.reservedServers[url.host] ?: return listOf(url)
        val urls = reserved.servers.mapNotNull { server ->
            val host = server.address.substringBefore(':')
            val port = server.address.substringAfter(':', "").toIntOrNull()
            try {
                url.newBuilder().host(host).apply { if (port != null) port(port) }.build()
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        // When every server was skipped the original URL is used, so the result is never empty.
        return urls.ifEmpty { listOf(url) }
    }

    companion object {
        @JvmStatic
        val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}
