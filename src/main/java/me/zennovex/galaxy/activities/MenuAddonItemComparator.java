package me.zennovex.galaxy.activities;

import java.util.Comparator;

import me.zennovex.galaxy.planet.MenuAddonItem;

// Orders by priority, then by extraFlags, both descending
final class MenuAddonItemComparator implements Comparator {
    MenuAddonItemComparator() {
    }

    /**
     * Never returns zero, even for equal items, so it only suits sorting, not equality checks.
     */
    @Override // java.util.Comparator
    public int compare(Object left, Object right) {
        MenuAddonItem a = (MenuAddonItem) left;
        MenuAddonItem b = (MenuAddonItem) right;
        if (a.priority < b.priority) {
            return 1;
        }
        // Equal priorities fall back to extraFlags, higher first.
        if (a.priority == b.priority && a.extraFlags < b.extraFlags) {
            return 1;
        }
        return -1;
    }
}
