package app.menu

/**
 * What a menu entry does: the verb (get, post, join, "-" ...), the href it acts on, whether the
 * page goes into history ("1") and the post data.
 */
class ListAction(val action: String, val href: String, val history: String, val data: String) {
    /**
     * Prints every field as it stands, post data included.
     */
    override fun toString(): String {
        return "ListAction(action=$action, href=$href, history=$history, data=$data)"
    }
}
