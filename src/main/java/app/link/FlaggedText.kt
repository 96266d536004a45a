/*
 * Immutable action pairing optional text with a flag, both fixed at construction.
 */
package app.link

class FlaggedText : Action {
    val text: String?
    val flagged: Boolean
    constructor(_text: String?, _flagged: Boolean) {
        this.text = _text
        this.flagged = _flagged
    }
}
