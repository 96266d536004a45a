/*
 * One menu entry with text, an optional icon, an action and an optional confirmation; equality
 * compares all four fields.
 */
package app.menu

data class MenuItem2(val text: String,
                    val icon: String?,
                    val action: ListAction,
                    val confirmation: ListIcon?) {

    override fun toString(): String {
        return "MenuItem(text=$text, icon=$icon, action=$action, confirmation=$confirmation)"
    }
}
