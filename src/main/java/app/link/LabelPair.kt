/*
 * Immutable action holding two nullable strings, assigned once at construction.
 */
package app.link

class LabelPair : Action {
    val first: String?
    val second: String?
    constructor(_first: String?, _second: String?) {
        this.first = _first
        this.second = _second
    }
}
