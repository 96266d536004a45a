/*
 * Decodes URL-encoded text with the single-argument URLDecoder.decode, which uses the platform
 * default charset.
 */
package browser.ui

import java.net.URLDecoder

internal object UrlDecodeFunction : (String) -> String {
    override fun invoke(value: String): String = URLDecoder.decode(value)
}
