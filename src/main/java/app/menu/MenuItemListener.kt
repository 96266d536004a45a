package app.menu

import me.zennovex.galaxy.planet.MenuAddonItem

/**
 * Told when a menu entry is chosen; true when it was handled.
 */
interface MenuItemListener {
    /**
     * Returns true when the entry was handled, and false otherwise.
     */
    fun onMenuItemSelected(userId: Int, type: Int, item: MenuAddonItem): Boolean
}
