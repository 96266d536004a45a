/*
 * Immutable action holding two nullable strings, fixed after construction.
 */
package app.link

class StringPair : Action {
    val first: String?
    val second: String?
    constructor(_first: String?, _second: String?) {
        this.first = _first
        this.second = _second
    }
}
