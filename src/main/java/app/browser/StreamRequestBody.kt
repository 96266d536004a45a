package app.browser

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.InputStream

/** A request body that streams a picked file once; a null stream sends nothing. */
class StreamRequestBody(private val mediaType: MediaType, private val stream: InputStream?) : RequestBody() {
    override fun contentType(): MediaType = mediaType

    override fun writeTo(sink: BufferedSink) {
        // use closes the stream after writing, so a second write would read a closed stream.
        stream?.source()?.use { sink.writeAll(it) }
    }
}
