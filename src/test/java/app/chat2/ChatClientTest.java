/*
 * Drives ChatClient against an in-process ChatServer that each test starts on a port the system
 * picks. The tests cover login and joining a planet, object definitions served from a cache, chat
 * lines and mentions, banned words, reconnecting, foreground state, logout and error events.
 * Clients come from client or joined, which add them to clients so that stop shuts each one down
 * before the server closes. listen passes every Bundle the client emits to real
 * AuthEventDispatcher and PlanetStatusDispatcher objects built on recording proxies, so the shared
 * events list holds both listener calls and raw event names. All waiting is polling.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import app.chat.MessageAdapter;
import app.chat3.AppPrefs;
import app.config.ChatMessage;
import app.events.AuthEventDispatcher;
import app.events.PlanetStatusDispatcher;
import chatserver.ChatServer;
import listeners.AuthStatusListener;
import listeners.PlanetStatusListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

    /**
     * A new server is made per test, and its port is only known after startServer, so client()
     * reads it with getPort.
     */
    private ChatServer server;
    /**
     * Each ChatClient a test makes goes through client(), so this list is what stop walks to shut
     * them down.
     */
    private final List<ChatClient> clients = new ArrayList<>();
    /**
     * The proxies and the subscriber may add entries from the client's threads while the test
     * thread polls with contains, hence the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = new ChatServer(0);
        // Tests join by name; the id 7 and the 31 in the array are what
        // logsInJoinsAndGetsTheJoinEvents later sees as planetId and as "obj_add 31".
        server.addPlanet(7, "Galaxy", new int[]{31, 100, 200});
    }

    @After
    public void stop() throws Exception {
        // Clients are shut down first, then the server they were connected to.
        for (ChatClient c : clients) {
            c.shutdown();
        }
        server.close();
    }

    private ChatClient client(int id, String password, String nick) {
        // Connection settings are plain fields, filled in before start() is called.
        ChatClient c = new ChatClient(RuntimeEnvironment.getApplication());
        c.host = "chat.example";
        c.port = server.getPort();
        c.userId = id;
        c.password = password;
        c.name = nick;
        clients.add(c);
        return c;
    }

    private ChatClient joined(int id, String nick) throws Exception {
        // Each user gets the password "pw" plus its id, so user 6 logs in with "pw6".
        ChatClient c = client(id, "pw" + id, nick);
        // The join target is set before start, so the login that start begins goes straight on to
        // the planet.
        c.join(0, "Galaxy");
        c.start();
        // await gives this up to about 5 s (100 tries, 50 ms apart).
        await(() -> c.getState() == ChatClient.STATE_PLANET);
        return c;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tried up to 101 times in all. The final assertTrue checks it once more,
        // so a timeout fails the test instead of returning quietly.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the database tasks queued so far have run (the client runs them one at a time, in order). */
    private static void awaitDatabaseTasks() throws InterruptedException {
        // The latch only counts down when the marker task queued behind the earlier ones runs. The
        // 5 s bound turns a stuck queue into a failure.
        java.util.concurrent.CountDownLatch read = new java.util.concurrent.CountDownLatch(1);
        io.reactivex.schedulers.Schedulers.single().scheduleDirect(read::countDown);
        assertTrue(read.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Records the events: by name for the planet's (its dispatcher waits for AcGalaxyPlanet), and as
     * the calls that AuthEventDispatcher and PlanetStatusDispatcher make on their listeners. */
    private void listen(ChatClient c) {
        // Records the method name plus its last argument. For example, showAuthError with "Wrong
        // password" becomes "showAuthError Wrong password", and onConnect with no arguments is
        // just "onConnect". Returning null fits the void listener methods.
        InvocationHandler record = (proxy, method, args) -> {
            events.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
            return null;
        };
        ClassLoader loader = getClass().getClassLoader();
        AuthEventDispatcher auth = new AuthEventDispatcher((AuthStatusListener) Proxy.newProxyInstance(
                loader, new Class[]{AuthStatusListener.class}, record));
        PlanetStatusDispatcher status = new PlanetStatusDispatcher((PlanetStatusListener) Proxy.newProxyInstance(
                loader, new Class[]{PlanetStatusListener.class}, record));
        // Every event is cast to Bundle and passed to both dispatchers, then recorded by name
        // without its package prefix, followed by userId + objectId. A missing key reads as 0, so
        // a join for user 6 gives "join_user 6" and an object 31 gives "obj_add 31".
        c.events().subscribe(e -> {
            Bundle b = (Bundle) e;
            auth.dispatch(b);
            status.dispatch(b);
            events.add(b.getString("galachatEvent").replace("me.zennovex.galaxy.", "") + " "
                    + (b.getInt("userId") + b.getInt("objectId")));
        });
    }

    private static boolean hasText(ChatClient c, String text) {
        // The list is read under the client's cacheLock so this loop doesn't run while the client
        // changes messageList.
        synchronized (c.cacheLock) {
            for (ChatMessage m : c.messageList) {
                if (text.equals(m.text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void logsInJoinsAndGetsTheJoinEvents() throws Exception {
        ChatClient c = client(5, "secret", "Vega");
        listen(c);
        c.join(0, "Galaxy");
        c.start();
        // Waiting for the planet's object event means the login and join have gone through, so
        // state and planetId can be checked.
        await(() -> events.contains("obj_add 31"));
        assertEquals(ChatClient.STATE_PLANET, c.getState());
        assertEquals(7, c.planetId);
        assertTrue(events.toString(), events.containsAll(List.of("onConnect", "join_me 5", "join_user 5")));
        // The user id is saved to the app's preferences as the string "5".
        assertEquals("5", new AppPrefs(RuntimeEnvironment.getApplication()).userId);
        // A second user arriving must reach the first client both as a nick in users and as a
        // named page in its repository.
        joined(6, "Deneb");
        await(() -> events.contains("join_user 6"));
        assertEquals("Deneb", c.users.get(6));
        assertEquals("Deneb", c.repository.getNamedPage(6).name);
    }

    @Test
    public void objectDefinitionIsAskedForOnceThenTakenFromTheCache() throws Exception {
        ChatClient a = joined(5, "Vega");
        await(() -> a.repository.getActivePage(31) != null);
        // Server lines read "<userId> <command>", so this is the first client asking for object
        // 31's definition.
        assertTrue(server.received("5 OBJ_CMD 31 OBJ_DEF 31"));
        assertEquals("idle", a.repository.getActivePage(31).sceneName);
        // The second client shares the application and its repository, so it should find 31's
        // definition already stored.
        ChatClient b = joined(6, "Deneb");
        await(() -> b.repository.getActivePage(31) != null);
        assertEquals(31, b.repository.getGroup(31).groupId);
        // The absence of 6's request proves that the definition came from the cache.
        assertFalse(server.received("6 OBJ_CMD 31 OBJ_DEF 31"));
    }

    @Test
    public void objectsOfOneTypeStayWhenTheirDefinitionComesFromTheCache() throws Exception {
        // Both objects carry 40 as their last value, and the test looks up group 40 later, so the
        // two share one definition.
        server.addPlanet(8, "Garden", new int[]{41, 100, 200, 40}, new int[]{42, 300, 200, 40});
        ChatClient a = client(5, "pw5", "Vega");
        a.join(0, "Garden");
        a.start();
        await(() -> a.getState() == ChatClient.STATE_PLANET && a.repository.getActivePage(41) != null && a.repository.getActivePage(42) != null);
        ChatClient b = client(6, "pw6", "Deneb");
        b.join(0, "Garden");
        b.start();
        await(() -> b.getState() == ChatClient.STATE_PLANET && b.repository.getActivePage(41) != null && b.repository.getActivePage(42) != null);
        // The pause and the queue flush let any binding of a cached definition finish before the
        // check that neither object was dropped.
        Thread.sleep(200);
        awaitDatabaseTasks(); // each object's cached definition is bound by one of them
        assertTrue(b.repository.getActivePage(41) != null && b.repository.getActivePage(42) != null);
        assertEquals(40, b.repository.getGroup(40).groupId);
        // Only 42's request is checked to be absent from the server.
        assertFalse(server.received("6 OBJ_CMD 42 OBJ_DEF 42"));
    }

    @Test
    public void typedLineComesBackAndOthersLinesArrive() throws Exception {
        ChatClient a = joined(5, "Vega");
        ChatClient b = joined(6, "Deneb");
        // Only b has an adapter, so only b's list is pushed to the UI.
        b.messageAdapter = new MessageAdapter(RuntimeEnvironment.getApplication());
        a.sendInput("hello all", 0, false);
        await(() -> hasText(a, "hello all") && hasText(b, "hello all"));
        // the reader thread posts the list to the adapter
        await(() -> { shadowOf(Looper.getMainLooper()).idle(); return b.messageAdapter.getCount() > 0; });
        // The adapter holds the line typed by a, as seen by b.
        assertEquals("hello all", b.messageAdapter.getItem(0).text);
        // A line without b's nick is not a mention.
        assertEquals(0, b.mentionCount);
        a.sendInput("hi deneb", 0, false);
        // "hi deneb" counts for the user Deneb even in lower case. The mention is stored as
        // "sender: text".
        await(() -> b.mentionCount == 1);
        assertEquals("Vega: hi deneb", b.mentionLines.get(0));
        // The sender's own line does not count as a mention for itself.
        assertEquals(0, a.mentionCount);
    }

    @Test
    public void bannedWordsFromTheServerStopTheFirstLinesAfterAJoin() throws Exception {
        // The banned word reaches the client through the server after login.
        server.addBlackWord("spam");
        ChatClient c = joined(5, "Vega");
        // The words the server sent after the login are saved and read in by the client's database tasks.
        awaitDatabaseTasks();
        // "S.P.A.M" in mixed case with dots is still meant to be caught.
        c.sendInput("buy S.P.A.M here", 0, false);
        // Four clean lines follow, so the next line is the sixth typed after the join.
        for (int i = 1; i <= 4; i++) {
            c.sendInput("line " + i, 0, false);
        }
        c.sendInput("spam is checked no more", 0, false);
        await(() -> hasText(c, "spam is checked no more") && hasText(c, "line 4"));
        // The first, banned line must never have been sent to the server.
        assertTrue(!server.received("5 PRIVMSG Galaxy :buy S.P.A.M here"));
    }

    @Test
    public void lostConnectionReconnectsAndRejoins() throws Exception {
        ChatClient c = joined(5, "Vega");
        listen(c);
        // Dropping every connection on the server side must trigger the client's reconnect path.
        server.dropAll();
        await(() -> events.contains("onReconnecting"));
        await(() -> c.getState() == ChatClient.STATE_PLANET && c.isOpen());
        // After the reconnect the client logs in (onConnect) and rejoins (join_me 5) again.
        assertTrue(events.containsAll(List.of("onDisconnect", "onConnect", "join_me 5")));
    }

    @Test
    public void backgroundAndForegroundAreSent() throws Exception {
        ChatClient c = joined(5, "Vega");
        c.setForeground(false);
        c.setForeground(true);
        // Each call sends its own command, and both must arrive.
        await(() -> server.received("5 CLI_BACKGROUND") && server.received("5 CLI_FOREGROUND"));
    }

    @Test
    public void quitEndsTheSession() throws Exception {
        ChatClient a = joined(5, "Vega");
        ChatClient b = joined(6, "Deneb");
        listen(b);
        a.logout();
        // The other client sees the part, and a leaves the started state.
        await(() -> events.contains("part_user 5"));
        await(() -> !a.isStarted());
        // The logout goes out as a QUIT with the reason "ds".
        assertTrue(server.received("5 QUIT :ds"));
        assertEquals(ChatClient.STATE_FINISHED, a.getState());
        // The pause checks that nothing restarts the client after a deliberate logout.
        Thread.sleep(300);
        assertTrue(!a.isStarted());
        // The same client logs in again right after a logout (the planet screen does so): the QUIT
        // ends only the old session, and the old socket's end is not taken for a lost connection.
        b.logout();
        b.start();
        await(() -> b.getState() == ChatClient.STATE_PLANET);
        Thread.sleep(300);
        // The new session is still open after the pause, and no reconnect was reported for the old
        // socket.
        assertTrue(b.isOpen());
        assertTrue(!events.contains("onReconnecting"));
    }

    @Test
    public void badPasswordGivesTheLoginError() throws Exception {
        // User 5 first logs in with "pw5", so the same user with "wrong" is refused by the server.
        joined(5, "Vega").logout();
        ChatClient c = client(5, "wrong", "Vega");
        listen(c);
        c.start();
        await(() -> events.contains("showAuthError Wrong password"));
        // A refused login finishes the client, and the pause shows that no reconnect follows.
        assertEquals(ChatClient.STATE_FINISHED, c.getState());
        Thread.sleep(300);
        assertTrue(!events.contains("onReconnecting"));
    }

    @Test
    public void unknownPlanetGivesItsStatusEvent() throws Exception {
        ChatClient c = client(5, "pw", "Vega");
        listen(c);
        c.join(0, "Nowhere");
        c.start();
        // The status event carries the server's text for an unknown planet, and the client ends in
        // STATE_FAILED.
        await(() -> events.contains("onUnknownPlanet No such planet"));
        assertEquals(ChatClient.STATE_FAILED, c.getState());
    }
}
