package me.zennovex.galaxy.activities;

import java.util.Comparator;

import me.zennovex.galaxy.planet.MenuAddonItem;

// Orders by priority, then by extraFlags, both descending
final class MenuAddonItemComparator implements Comparator {
    MenuAddonItemComparator() {
    }

    /**
     * Items equal in both keys compare as 0, as Comparator's contract asks.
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
        if (a.priority == b.priority && a.extraFlags == b.extraFlags) {
            return 0;
        }
        return -1;
    }
}
