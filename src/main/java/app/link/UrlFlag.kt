/*
 * Immutable URL action whose enabled flag defaults to true when omitted.
 */
package app.link

class UrlFlag : Action {
    val url: String
    val enabled: Boolean
    constructor(url: String, _enabled: Boolean = true) {
        this.url = url
        this.enabled = _enabled
    }
}
