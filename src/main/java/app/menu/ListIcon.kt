package app.menu

/**
 * The confirmation asked before a menu entry runs: its text and the yes / no button labels.
 */
class ListIcon(val text: String, val btnYes: String? = null, val btnNo: String? = null) {
    /**
     * A null button label prints as "null".
     */
    override fun toString(): String {
        return "ListIcon(text=$text, btnYes=$btnYes, btnNo=$btnNo)"
    }
}
