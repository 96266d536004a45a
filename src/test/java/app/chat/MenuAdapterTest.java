/*
 * Checks how MenuAdapter turns a flat list of MenuAddonItem entries into slide-menu rows. Each
 * test builds items with the item helper and hands them to the adapter together with the user's
 * nick. It then inflates rows through getView into a throwaway FrameLayout and reads the text and
 * switch views back. The count covers only the group currently entered, so the first test checks
 * it before and after enterGroup.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.planet.MenuAddonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    /**
     * Sets only the four fields these tests vary; parentId ties an item to the group with that id,
     * as item 3 with parentId 1 shows below.
     */
    private static MenuAddonItem item(int id, int parentId, int type, String text) {
        MenuAddonItem m = new MenuAddonItem();
        m.id = id;
        m.parentId = parentId;
        m.type = type;
        m.text = text;
        return m;
    }

    /**
     * Rows are inflated from this activity's context, so they take R.style.GalaxyTheme; AppCompat
     * widgets such as SwitchCompat are inflated against it.
     */
    private static androidx.appcompat.app.AppCompatActivity themedActivity() {
        androidx.appcompat.app.AppCompatActivity activity =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.GalaxyTheme);
        return activity;
    }

    @Test
    public void groupsShowTheirItemsWithTheNickAndTheConferenceToggle() {
        androidx.appcompat.app.AppCompatActivity activity = themedActivity();
        ArrayList<MenuAddonItem> items = new ArrayList<>();
        items.add(item(1, 0, 0, "Hello %s"));
        MenuAddonItem conf = item(27, 0, 101, "Conference");
        conf.tag = "";
        items.add(conf);
        items.add(item(3, 1, 100, "Wave"));
        MenuAdapter adapter = new MenuAdapter(0, activity, items, "Vega");
        FrameLayout parent = new FrameLayout(activity);
        // Of the three items only ids 1 and 27 have parentId 0, so the top level shows 2 rows, and
        // "Hello %s" filled with the nick gives "Hello Vega".
        assertEquals(2, adapter.getCount());
        assertEquals("Hello Vega", ((TextView) adapter.getView(0, null, parent)
                .findViewById(R.id.slidemenuitem_text)).getText().toString());
        assertTrue(((SwitchCompat) adapter.getView(1, null, parent)
                .findViewById(R.id.slidemenuitem_switch)).isChecked());
        // Entering group 1 leaves only item 3, whose parentId is 1, so the count drops from 2 to
        // 1.
        assertTrue(adapter.enterGroup(1));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void aNickWithADollarSignIsShownInTheText() {
        androidx.appcompat.app.AppCompatActivity activity = themedActivity();
        ArrayList<MenuAddonItem> items = new ArrayList<>();
        items.add(item(1, 0, 0, "Hello %s"));
        // A dollar sign is special in replacement strings for String.replaceAll and Matcher, so
        // this pins that "Ca$h" is inserted as plain text.
        MenuAdapter adapter = new MenuAdapter(0, activity, items, "Ca$h");
        assertEquals("Hello Ca$h", ((TextView) adapter.getView(0, null, new FrameLayout(activity))
                .findViewById(R.id.slidemenuitem_text)).getText().toString());
    }
}
