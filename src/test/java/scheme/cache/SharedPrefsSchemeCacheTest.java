/*
 * Round-trips a scheme through SharedPrefsSchemeCache. One cache object saves it and a new object
 * reads it back, so the data has to come from the preferences, not from the object that saved it.
 * The version, the port order with each port's TLS flag, the servers of a reserved host and the
 * API providers must all come back. A stored value that parses but holds only a version gives
 * null.
 */
package scheme.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.ChatEndpoint;
import model.HistoryStore;
import model.PortEntry;
import model.ReservedServer;
import model.SchemeBuilder;
import model.ServerAddress;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsSchemeCacheTest {

    @Test
    public void savedSchemeIsRestoredWithPortsServersAndProviders() {
        Context context = RuntimeEnvironment.getApplication();
        ChatEndpoint chat = new ChatEndpoint("chat.example");
        // Two ports in order, plain first and TLS second, so index 1 of the restored list must be
        // the TLS port.
        chat.getPorts().add(new PortEntry(6667, false));
        chat.getPorts().add(new PortEntry(6697, true));
        ReservedServer portal = new ReservedServer("portal.example");
        portal.addServer(new ServerAddress("a.example"));
        // The address with a port must come back as the same string, "b.example:8443".
        portal.addServer(new ServerAddress("b.example:8443"));
        new SharedPrefsSchemeCache(context).saveScheme(new SchemeBuilder().setVersion(7).addChat(chat)
                .addReservedServer(portal).addProvider("chat-services.example").build());

        HistoryStore restored = new SharedPrefsSchemeCache(context).getScheme();
        assertEquals(7, restored.getVersion());
        PortEntry tls = restored.getChats().get(0).getPorts().get(1);
        assertEquals(6697, tls.getPort());
        assertTrue(tls.getTls());
        assertEquals(false, restored.getChats().get(0).getPorts().get(0).getTls());
        assertEquals("b.example:8443", restored.getReservedServers().get("portal.example").getServers().get(1).getAddress());
        assertEquals("chat-services.example", restored.getApiProviders().get(0));
    }

    @Test
    public void unreadableStoredSchemeGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes straight into the "scheme_cache" preferences under the key "scheme"; commit
        // stores it synchronously, so the read below sees it.
        context.getSharedPreferences("scheme_cache", 0).edit().putString("scheme", "{\"version\":1}").commit();
        assertNull(new SharedPrefsSchemeCache(context).getScheme());
    }
}
