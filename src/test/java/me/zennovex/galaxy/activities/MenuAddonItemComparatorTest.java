/*
 * Checks MenuAddonItemComparator by sorting 64 items spread over priorities 0 to 2 and flags 0 and
 * 1, plus two items of priority 9. The test then asserts the order pair by pair and that an item
 * compares equal to itself.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import me.zennovex.galaxy.planet.MenuAddonItem;

/** The drawer's order: priority, then extraFlags, both descending; equal items stay sortable. */
public class MenuAddonItemComparatorTest {

    private static MenuAddonItem item(int id, int priority, int extraFlags) {
        MenuAddonItem m = new MenuAddonItem();
        m.id = id;
        m.priority = priority;
        m.extraFlags = extraFlags;
        return m;
    }

    @Test
    public void sortsByPriorityThenFlagsAndKeepsTheContractForEqualItems() {
        List<MenuAddonItem> items = new ArrayList<>();
        // many equal items: a comparator that never answers 0 makes TimSort fail on such lists
        for (int i = 0; i < 64; i++) {
            // i % 3 and i % 2 give six combinations, each repeated about ten times, so the list
            // holds many pairs that compare equal.
            items.add(item(100 + i, i % 3, i % 2));
        }
        items.add(item(1, 9, 0));
        // Both priority-9 items outrank the rest, and item 2 comes first because its extraFlags of
        // 5 beats 0.
        items.add(item(2, 9, 5));
        Collections.sort(items, new MenuAddonItemComparator());
        assertEquals(2, items.get(0).id);
        assertEquals(1, items.get(1).id);
        assertEquals(0, new MenuAddonItemComparator().compare(items.get(5), items.get(5)));
        // Each pair from indexes 2 and 3 onward must fall in descending priority, then descending
        // flags.
        for (int i = 3; i < items.size(); i++) {
            MenuAddonItem a = items.get(i - 1);
            MenuAddonItem b = items.get(i);
            boolean ordered = a.priority > b.priority
                    || (a.priority == b.priority && a.extraFlags >= b.extraFlags);
            assertEquals(true, ordered);
        }
    }
}
