/*
 * Sorts menu addon items by descending priority, then ascending id, with nulls first; priorities 5
 * and 2 put 5 first, and equal priorities with ids 10 and 4 put id 4 first.
 */
package app.chat2;

import java.util.Comparator;

import me.zennovex.galaxy.planet.MenuAddonItem;

final class MenuItemComparator implements Comparator<MenuAddonItem> {

        @Override
        public final int compare(MenuAddonItem o1, MenuAddonItem o2) {
            if (o1 == null && o2 == null)
                return 0;
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            if ((o1.priority < o2.priority))
                return 1;
            if ((o1.priority == o2.priority) && (o1.id == o2.id))
                return 0;
            if ((o1.priority == o2.priority) && (o1.id > o2.id))
                return 1;
            return -1;
        }
}
