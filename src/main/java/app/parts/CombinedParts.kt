/*
 * Rebuilds the header map on every call and reads the dynamic values anew, so orientation,
 * keyboard height and the like match the moment of the request. LinkedHashMap keeps the insertion
 * order. NetworkClient adds each header only when the request has none of that name.
 */
package app.parts

import app.network.DynamicPartSource
import app.network.StaticPart
import java.net.URLEncoder

/** The static and dynamic parts together, as the X-Galaxy-* headers sent with each request. */
class CombinedParts(val staticPart: StaticPart, val dynamicPart: DynamicPartSource) {
    fun headers(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["X-Galaxy-Client-Ver"] = staticPart.clientVersion()
        headers["X-Galaxy-App-Source-Id"] = staticPart.appSourceId()
        // Spaces become underscores before URL-encoding. For example, "Model X1" is sent as
        // "Model_X1", and other characters outside the URL-safe set are percent-encoded.
        headers["X-Galaxy-Model"] = URLEncoder.encode(staticPart.model().replace(" ", "_"), "UTF-8")
        // Only spaces are replaced here; the OS version is not URL-encoded.
        headers["X-Galaxy-Os-Ver"] = staticPart.osVersion().replace(" ", "_")
        headers["X-Galaxy-Scr-Dpi"] = dynamicPart.screenDpi().toString()
        headers["X-Galaxy-Orientation"] = dynamicPart.orientation()
        headers["X-Galaxy-User-Agent"] = dynamicPart.userAgent()
        headers["X-Galaxy-ActionBar-H"] = dynamicPart.actionBarHeight().toString()
        headers["X-Galaxy-Keyboard-H"] = dynamicPart.keyboardHeight().toString()
        // An empty carrier counts as none. Each optional header is left out when its value is
        // null.
        staticPart.carrier()?.also { if (it.isNotEmpty()) headers["X-Galaxy-Carrier"] = it }
        staticPart.iap()?.also { headers["X-Galaxy-Iap"] = it }
        staticPart.offerwall()?.also { headers["X-Galaxy-Offerwall"] = it }
        return headers
    }
}
