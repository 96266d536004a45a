/*
 * Immutable action with two nullable strings, both set in the constructor.
 */
package app.link

class NamedPair : Action {
    val first: String?
    val second: String?
    constructor(_first: String?, _second: String?) {
        this.first = _first
        this.second = _second
    }
}
