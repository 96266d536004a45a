/*
 * Checks MessageAdapter, the list adapter for chat messages. Rows are inflated by getView and read
 * back by view id, and each row is built from the message as it is at that moment. trimToLimit
 * caps the list by dropping the oldest entries. The second test binds the adapter to a ListView
 * and checks that re-theming keeps its rows.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ChatMessage;
import me.zennovex.galachat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class MessageAdapterTest {

    /**
     * Every message shares senderId 5, so rows differ only in the type, direction, nick and text
     * each test sets.
     */
    private static ChatMessage message(int type, int direction, String nick, String text) {
        ChatMessage m = new ChatMessage();
        m.type = type;
        m.direction = direction;
        m.senderId = 5;
        m.nick = nick;
        m.text = text;
        return m;
    }

    @Test
    public void rowsShowTheMessageAndMyUndeliveredBadgeAndKeepTwoHundred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageAdapter adapter = new MessageAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        adapter.addMessage(message(0, 0, "Deneb", "hello"));
        ChatMessage mine = message(0, 1, "Vega", "hi");
        adapter.addMessage(mine);
        ChatMessage emo = message(6, 0, "Deneb", "smiles");
        emo.smileyIndex = 1000;
        adapter.addMessage(emo);

        View row = adapter.getView(0, null, parent);
        assertEquals("Deneb", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
        // mine has direction 1 and is not yet delivered, so its row shows the message icon.
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.message_icon).getVisibility());
        // The flag changes on the object already added, and the next getView hides the icon, so
        // rows read delivered when they are built.
        mine.delivered = true;
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.message_icon).getVisibility());
        // For the type 6 message the row text is "+ " followed by the message text.
        assertEquals("+ smiles", ((TextView) adapter.getView(2, null, parent)
                .findViewById(R.id.message_text)).getText().toString());

        for (int i = 0; i < 250; i++) {
            adapter.addMessage(message(0, 0, "Deneb", "line " + i));
        }
        adapter.trimToLimit();
        assertEquals(200, adapter.getCount());
        assertEquals("line 249", adapter.getItem(199).text);
    }

    @Test
    public void listKeepsItsRowsWhenTheThemeIsAppliedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageAdapter adapter = new MessageAdapter(activity);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        adapter.addMessageIfAbsent(message(0, 0, "Deneb", "hello"));
        // The ListView still reports its one row after setTheme, so re-theming does not clear the
        // adapter's data.
        adapter.setTheme(1);
        assertEquals(1, list.getCount());
    }
}
