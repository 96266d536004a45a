/*
 * A titled list of menu items, whose hash and text combine the items and the title.
 */
package app.menu

data class Menu2(val title: String, val items: List<MenuItem2>) {

    override fun hashCode(): Int {
        return items.hashCode() * 31 + title.hashCode()
    }

    override fun toString(): String {
        return "Menu(items=$items, title=$title)"
    }
}
