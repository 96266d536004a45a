package app.network

import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import java.util.TreeMap

/** okhttp3.Callback without the call. */
interface ResponseCallback {
    fun onFailure(exception: IOException)

    /**
     * NetworkClient turns an IOException thrown here into onFailure on the same scheduler.
     */
    @Throws(IOException::class)
    fun onResponse(response: Response)
}

/** Receives the handle of a sent request; cancelling it drops the answer and any retry. */
interface ResultListener {
    /**
     * Called with the first attempt's call only, before that call is enqueued.
     */
    fun onResult(call: Call)
}

/** Signs page parameters, sorted by key. */
interface ParamSigner {
    @Throws(IOException::class)
    fun sign(params: TreeMap<String, String>): String
}

interface DeviceIdProvider {
    fun getDeviceHash(): String
}

/** A screen that hands the client identity to the dialogs and views it hosts. */
interface RequestHeaderProvider {
    fun getStaticHeaders(): StaticPart
    fun getDynamicHeaders(): DynamicPartSource
}
