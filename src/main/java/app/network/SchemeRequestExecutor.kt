package app.network

import app.ktml.KtmlSource
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

/**
 * Sends image requests at once through the scheme's servers, with the client headers of the
 * scheme repository set last.
 */
class SchemeRequestExecutor {
    @Volatile
    private var client: NetworkClient? = null

    fun setSchemeRepository(schemes: KtmlSource) {
        // Each call replaces the client; a request already under way keeps the old one.
        client = NetworkClient(schemes, Schedulers.io(), schemes.parts.staticPart, schemes.parts.dynamicPart)
    }

    /**
     * Throws NullPointerException until setSchemeRepository has been called.
     */
    fun executeWithSchemes(request: Request): Response = client!!.execute(request)
}
