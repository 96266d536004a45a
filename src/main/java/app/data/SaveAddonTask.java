/*
 * Writes one MenuAddonItem to MYADDONS or ADDONS depending on mode, optionally emptying that table
 * first, and turns its numeric fields into strings for the insert methods.
 */
package app.data;

import me.zennovex.galaxy.planet.MenuAddonItem;

public final class SaveAddonTask implements DbTask {
    private final MenuAddonItem item;
    private final boolean clearFirst;
    private final int mode; // 1 = MyAddon, 2 = Addon

    public SaveAddonTask(MenuAddonItem item, boolean clearFirst, int mode) {
        this.item = item;
        this.clearFirst = clearFirst;
        this.mode = mode;
    }

    @Override
    public Object execute(AppDatabase db) {
        if (mode == 1) {
            if (clearFirst) {
                db.clearMyAddons();
            }
            // Fields follow the insert method's parameter order, so priority lands in _priority
            // and text in _caption; the readers parse the numbers back with Integer.parseInt.
            db.insertMyAddon(
                    String.valueOf(item.id),
                    String.valueOf(item.parentId),
                    String.valueOf(item.icon),
                    String.valueOf(item.type),
                    item.action,
                    String.valueOf(item.priority),
                    item.text);
        } else if (mode == 2) {
            if (clearFirst) {
                db.clearAddons();
            }
            db.insertAddon(
                    String.valueOf(item.id),
                    String.valueOf(item.parentId),
                    String.valueOf(item.icon),
                    String.valueOf(item.type),
                    item.action,
                    String.valueOf(item.priority),
                    item.text);
        }
        // Returns true for every mode, including values other than 1 or 2, which write nothing.
        return true;
    }
}
