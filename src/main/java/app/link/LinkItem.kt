/*
 * Immutable action pairing a required href with an optional, untyped item list.
 */
package app.link

class LinkItem : Action {
    val href: String
    val items: List<*>?
    constructor(href: String, _items: List<*>?) {
        this.href = href
        this.items = _items
    }
}
