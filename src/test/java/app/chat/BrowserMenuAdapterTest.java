/*
 * Checks under Robolectric that BrowserMenuAdapter builds a row for a menu item without an icon.
 * The row must show the item's label, keep the icon view INVISIBLE because another item has an
 * icon, and be tagged with a MenuItemHolder holding that same item.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.http.BrowserMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class BrowserMenuAdapterTest {

    @Test
    public void rowsShowLabelsAndKeepIconSpaceWhenOneItemHasAnIcon() {
        ArrayList<BrowserMenuItem> items = new ArrayList<>();
        // Only the first item has an icon URL, so the list as a whole has icons.
        items.add(new BrowserMenuItem("Profile", "https://images.example/p.png", null, null));
        items.add(new BrowserMenuItem("Help", null, null, null));
        BrowserMenuAdapter adapter = new BrowserMenuAdapter(0, RuntimeEnvironment.getApplication(), items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 1 is the Help row, which has no icon. A null convertView means no recycled row
        // is passed in.
        View row = adapter.getView(1, null, parent);
        assertEquals("Help", ((TextView) row.findViewById(R.id.item_simple_text)).getText().toString());
        // INVISIBLE keeps the icon's space so Help's label lines up with Profile's; a GONE icon
        // would fail this.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_simple_icon).getVisibility());
        // assertEquals compares the holder's item with the list element using equals.
        assertEquals(items.get(1), ((MenuItemHolder) row.getTag()).item);
    }
}
