/*
 * Builds the JSON string the renderers embed as extraInformation. It holds the current URL, the
 * user's credential, the language, device metrics and client details, drawn from the static and
 * dynamic parts. It is a serialized JSON object, not a query string.
 */
package app.webpage

import app.menu.CredentialProvider
import app.network.DynamicPartSource
import app.network.StaticPart
import app.webview.PageContext
import org.json.JSONObject
import java.net.URLEncoder

class RequestParamsBuilder(
        signedUserRepository: CredentialProvider,
        staticPart: StaticPart,
        dynamicPart: DynamicPartSource
) : PageContext(signedUserRepository, staticPart, dynamicPart) {

    /**
     * with() brings the credential's id and pass into scope. An id of 0 or an empty pass is left
     * out rather than sent.
     */
    override fun resolveUrl(url: String): String = with (signedUserRepository.getCredential()) {
        JSONObject().apply {
            put("curUrl", url)
            put("KBV", staticPart.kbv())
            put("LNGG", staticPart.language())

            if (id != 0) put("USERID", id)

            if (pass.isNotEmpty()) put("USERPASS", pass)

            put("DEVICE_WIDTH", dynamicPart.deviceWidth())
            put("DEVICE_HEIGHT", dynamicPart.deviceHeight())
            put("X-Galaxy-Client-Ver", staticPart.clientVersion())
            put("X-Galaxy-App-Source-Id", staticPart.appSourceId())
            // Spaces in the model become underscores before URL encoding, e.g. "Pixel 7" gives
            // "Pixel_7". The OS version gets the same replacement but is not encoded.
            put("X-Galaxy-Model", URLEncoder.encode(staticPart.model().replace(" ", "_"), "UTF-8"))
            put("X-Galaxy-Os-Ver", staticPart.osVersion().replace(" ", "_"))
            put("X-Galaxy-Scr-Dpi", dynamicPart.screenDpi())
            put("X-Galaxy-Orientation", dynamicPart.orientation())
            put("X-Galaxy-User-Agent", dynamicPart.userAgent())
            put("X-Galaxy-ActionBar-H", dynamicPart.actionBarHeight())
            put("X-Galaxy-Keyboard-H", dynamicPart.keyboardHeight())

            // Carrier is added only when it is non-null and non-empty; iap and offerwall are added
            // whenever they are non-null.
            staticPart.carrier()?.also { if (it.isNotEmpty()) put("X-Galaxy-Carrier", it) }
            staticPart.iap()?.also { put("X-Galaxy-Iap", it) }
            staticPart.offerwall()?.also { put("X-Galaxy-Offerwall", it) }

        }
    }.toString()
}
