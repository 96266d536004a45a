/*
 * Immutable URL action; the enabled flag has no default and must be passed.
 */
package app.link

class UrlToggle : Action {
    val url: String
    val enabled: Boolean
    constructor(url: String, _enabled: Boolean) {
        this.url = url
        this.enabled = _enabled
    }
}
