/*
 * Serializes two localized strings into a JSON object; the renderers interpolate toString()
 * directly as the page's LOCAL JavaScript value.
 */
package app.webpage

import android.content.Context
import app.webview.PageMarker
import me.zennovex.galachat.R
import org.json.JSONObject

class ClientSettings(private val context: Context) : PageMarker {
    override fun toString(): String {
        val clientSettings = context.resources.getString(R.string.CLIENT_TEXT_309)
        val pagesSep = context.resources.getString(R.string.CLIENT_TEXT_453)
        return JSONObject().apply {
            put("CLIENT_SETTINGS", clientSettings)
            put("PAGES_SEP", pagesSep)
        }.toString()
    }
}
