/*
 * Holds the credential, static and dynamic part sources; each subclass decides how resolveUrl maps
 * a URL string.
 */
package app.webview

import app.menu.CredentialProvider
import app.network.DynamicPartSource
import app.network.StaticPart

abstract class PageContext(
    val signedUserRepository: CredentialProvider,
    val staticPart: StaticPart,
    val dynamicPart: DynamicPartSource
) {
    abstract fun resolveUrl(url: String): String
}
