/*
 * Tests GcmIntentService under Robolectric by building push messages as RemoteMessage bundles,
 * handing them to onMessageReceived, and then polling the NotificationManager shadow for what was
 * posted. Each message test checks the notification's content text. Two of them also check the
 * last intent saved in its content PendingIntent, which is the screen a tap opens. Tests that
 * expect the planet screen first save an account in AppDatabase, because the password the tap
 * intent carries is not in the message and can only come from that saved row. The token test
 * checks that onNewToken is visible both on the application and on a freshly built SvGalaxy.
 */
package me.zennovex.galaxy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppDatabase;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcGalaxyLogin;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /** The app with the account Vega (id 5, password secret) saved. */
    private static Context savedVega() {
        // The database is opened, written and closed before any message is delivered, so the
        // account row already exists when the service handles the message with id "5".
        Context app = RuntimeEnvironment.getApplication();
        AppDatabase db = new AppDatabase(app);
        db.open();
        db.saveUser("Vega", "5", "secret");
        db.close();
        return app;
    }

    @Test
    public void pushMessageForASavedAccountShowsANotificationThatOpensThePlanet() throws Exception {
        Context app = savedVega();

        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // Marks the message as having a notification part even though no title or body key is set,
        // so the expected content text must still come from the data key short_text.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("action", "message");
        bundle.putString("short_text", "Vega says hi");
        bundle.putString("full_text", "a private message");
        bundle.putString("id", "5");
        bundle.putString("url", "https://chat.example/msg");
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // Called directly on the test thread; the notification may still be posted later, which is
        // why awaitNotification polls instead of reading the manager at once.
        service.onMessageReceived(new RemoteMessage(bundle));

        Notification n = awaitNotification(app);
        assertEquals("Vega says hi", shadowOf(n).getContentText());
        // The channel must exist after delivery, so the service has to create it, not only refer
        // to it, before posting.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("galachat_events"));

        // The PendingIntent may hold several intents, such as a back stack, and the activity a tap
        // shows is the last one.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(AcGalaxyPlanet.class.getName(), open.getComponent().getClassName());
        assertEquals("join", open.getStringExtra("action"));
        // The message carried the id as the string "5" but the tap intent must hold it as an int;
        // the default -1 makes a missing or string-typed extra fail.
        assertEquals(5, open.getIntExtra("id", -1));
        assertEquals("secret", open.getStringExtra("pwd"));
        assertEquals("a private message", open.getStringExtra("full_text"));
        assertEquals("https://chat.example/msg", open.getStringExtra("url"));
    }

    @Test
    public void pushMessageWithOnlyAnImageOpensLogin() throws Exception {
        WebServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "News");
        // There is no short_text and no id here, so the content text must come from the
        // notification body, and with no account to match the tap leads to the login screen
        // instead.
        bundle.putString("gcm.n.image", "https://images.example/news.png");
        bundle.putString("action", "message");
        Robolectric.setupService(GcmIntentService.class).onMessageReceived(new RemoteMessage(bundle));

        Notification n = awaitNotification(app);
        assertEquals("News", shadowOf(n).getContentText());
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(AcGalaxyLogin.class.getName(), open.getComponent().getClassName());
        assertEquals("message", open.getStringExtra("action"));
    }

    @Test
    public void dataOnlyPushMessageShowsItsShortText() throws Exception {
        Context app = savedVega();

        // There is no "gcm.n.e" key, so this is a data-only message, and its short_text alone must
        // become the content text.
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("action", "message");
        bundle.putString("short_text", "Vega says hi");
        bundle.putString("id", "5");
        Robolectric.setupService(GcmIntentService.class).onMessageReceived(new RemoteMessage(bundle));
        assertEquals("Vega says hi", shadowOf(awaitNotification(app)).getContentText());
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling the main looper each round
     * so work posted there can run. If nothing is posted, get(0) throws and fails the test.
     */
    private static Notification awaitNotification(Context app) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void newTokenReachesTheApp() {
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // The token is checked in two places: stored on GalaxyApplication, and reported as the
        // registration id by an SvGalaxy built only after the call.
        service.onNewToken("token-42");
        assertEquals("token-42", ((GalaxyApplication) RuntimeEnvironment.getApplication()).getPushToken());
        assertEquals("token-42", Robolectric.setupService(SvGalaxy.class).getRegistrationId());
    }
}
