/*
 * Drives the chat service against an in-process chat server on a free port. Each test builds and
 * creates the service, gives its session credentials and a target planet, starts it with the
 * reconnect command and waits until the session reaches the planet state. The session's events go
 * through the planet screen's scene and status dispatchers to a stub screen that records calls in
 * a shared list, so tests can wait on what the screen was told. The tests then check the login and
 * the saved add-on menu, the launcher shortcut, the stored userpic, and the foreground, mention
 * and events notifications.
 */
package me.zennovex.galaxy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.chat2.ChatClient;
import app.data.AppDatabase;
import app.events.PlanetEventDispatcher;
import app.events.PlanetStatusDispatcher;
import chatserver.ChatServer;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import webserver.WebServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SvGalaxyTest {

    private ChatServer server;
    private ServiceController<SvGalaxy> controller;
    private SvGalaxy service;
    private ChatClient other;
    /**
     * Synchronized so that the event subscription can add to it while the test thread polls it
     * through await.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which the tests read back with getPort;
        // planet "Galaxy" is the one every session joins by name.
        server = new ChatServer(0);
        server.addPlanet(7, "Galaxy", new int[]{31, 100, 200});
        controller = Robolectric.buildService(SvGalaxy.class).create();
        service = controller.get();
    }

    @After
    public void stop() throws Exception {
        if (other != null) other.shutdown();
        // The session is shut down only when it was set, and the server is closed after the
        // clients that talk to it.
        if (service.session != null) service.session.shutdown();
        server.close();
    }

    /**
     * Polls up to 100 rounds, each advancing the paused main looper by 50 ms and sleeping 50 ms so
     * background threads progress too, which gives about 5 s before the final assertion fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The service's session, started by the reconnect action; its events go to the planet
     * screen's dispatchers, whose listener records the calls. */
    private ChatClient joinThroughService() throws Exception {
        ChatClient c = service.getSession();
        c.host = "chat.example";
        c.port = server.getPort();
        c.userId = 5;
        c.password = "pw";
        c.name = "Vega";
        // Only the target is set here; the reconnect command below is what starts the session.
        c.join(0, "Galaxy");
        // Overrides just the two callbacks the tests wait on, recording each with its argument.
        AcGalaxyPlanet screen = new AcGalaxyPlanet() {
            @Override
            public void joinUser(int uid) {
                calls.add("joinUser " + uid);
            }

            @Override
            public void onAddonsUpdate() {
                calls.add("onAddonsUpdate");
            }
        };
        PlanetEventDispatcher scene = new PlanetEventDispatcher(screen);
        PlanetStatusDispatcher status = new PlanetStatusDispatcher(screen);
        // Each event is cast to a Bundle and passed to the scene dispatcher first, then to the
        // status dispatcher.
        c.events().subscribe(e -> {
            scene.dispatch((Bundle) e);
            status.dispatch((Bundle) e);
        });
        // Start id 1; a later command in the same test uses start id 2.
        controller.withIntent(new Intent("me.zennovex.galaxy.reconnect")).startCommand(0, 1);
        await(() -> c.getState() == ChatClient.STATE_PLANET);
        return c;
    }

    @Test
    public void serviceConnectsLogsInJoinsAndLoadsTheSavedMenuShortcutAndUserpic() throws Exception {
        WebServer.ensureStarted();
        AppDatabase db = new AppDatabase(service);
        db.open();
        // The saved add-on has id 12 and text "Balance", so after the join the session must return
        // it as menu item 12.
        db.insertAddon("12", "0", "1", "0", "https://chat.example/pay", "1", "Balance");
        db.close();
        ChatClient c = joinThroughService();
        await(() -> calls.contains("joinUser 5") && calls.contains("onAddonsUpdate"));
        assertTrue(server.received("5 JOIN Galaxy"));
        assertEquals("Balance", c.findMenuItem(12).text);
        // One dynamic shortcut is expected, with the user id "5" as its id and the password in its
        // intent's "pwd" extra.
        await(() -> ShortcutManagerCompat.getDynamicShortcuts(service).size() == 1);
        ShortcutInfoCompat shortcut = ShortcutManagerCompat.getDynamicShortcuts(service).get(0);
        assertEquals("5", shortcut.getId());
        assertEquals("pw", shortcut.getIntent().getStringExtra("pwd"));
        // The drawer's profile header reads the user's own userpic from here.
        await(() -> "https://images.example/userpics/5.png".equals(
                PreferenceManager.getDefaultSharedPreferences(service).getString("profile_image", null)));
    }

    @Test
    public void foregroundNotificationBackgroundAndMentionNotification() throws Exception {
        ChatClient c = joinThroughService();
        // The foreground action must leave the service with a foreground notification.
        controller.withIntent(new Intent("me.zennovex.galaxy.foreground")).startCommand(0, 2);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Putting the session in the background must make it send CLI_BACKGROUND, so the later
        // message is handled while backgrounded.
        c.setForeground(false);
        await(() -> server.received("5 CLI_BACKGROUND"));
        other = new ChatClient(RuntimeEnvironment.getApplication());
        other.host = "chat.example"; other.port = server.getPort();
        other.userId = 6; other.password = "x"; other.name = "Deneb";
        other.join(0, "Galaxy");
        other.start();
        await(() -> other.getState() == ChatClient.STATE_PLANET);
        // The text names "vega", the first session's user, and the test waits for a notification
        // on the mentions channel.
        other.sendInput("hey vega", 0, false);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "galachat_mentions".equals(n.getChannelId())));
    }

    @Test
    public void aServerEventRaisesTheEventsNotification() throws Exception {
        // Event 3 on planet "Galaxy" with a lifetime of 600, which the last assertion reads as 600
        // seconds.
        server.addEvent("Galaxy", 3, 1, 600, "https://chat.example/offer", "Double stars");
        ChatClient c = joinThroughService();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "galachat_events".equals(n.getChannelId())
                        && "Double stars".equals(String.valueOf(n.extras.getCharSequence("android.text")))));
        // Between 590 000 and 600 000 ms: the 600 s lifetime less the up to 10 s that the join and
        // the waits may take.
        long left = c.pendingEvents.get(3).expiresAt - System.currentTimeMillis();
        assertTrue(left > 590_000 && left <= 600_000);
    }
}
