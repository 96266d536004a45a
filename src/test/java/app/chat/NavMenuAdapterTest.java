/*
 * Checks, under Robolectric, how NavMenuAdapter filters menu addon items. Of four items, the one
 * with priority 89 is left out of the shown list, and the others keep the order they were given
 * in.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import me.zennovex.galaxy.planet.MenuAddonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavMenuAdapterTest {

    /**
     * Builds a test item whose text comes from its id, so item 4 reads "item 4". Only id, type and
     * priority vary between the test items.
     */
    private static MenuAddonItem item(int id, int type, int priority) {
        MenuAddonItem m = new MenuAddonItem();
        m.id = id;
        m.type = type;
        m.priority = priority;
        m.text = "item " + id;
        return m;
    }

    @Test
    public void collapsedListHidesRarePriority89ItemsBehindMore() {
        NavMenuAdapter adapter = new NavMenuAdapter(RuntimeEnvironment.getApplication(), new ArrayList(), "Me");
        ArrayList<MenuAddonItem> items = new ArrayList<>();
        items.add(item(1, 0, 95));
        items.add(item(2, 0, 89));
        items.add(item(3, 108, 95));
        items.add(item(4, 0, 5));
        adapter.setItems(items);
        assertEquals(3, adapter.getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Joins the shown ids in adapter order, so items 1, 3 and 4 give "134". Any
            // reordering, or the priority 89 item showing up, fails the next check.
            shown.append(adapter.getItemAt(i).id);
        }
        assertEquals("134", shown.toString());
        adapter.setExpanded(true);
        // The count is expected to stay at three after expanding as well.
        assertEquals(3, adapter.getItemCount());
    }
}
