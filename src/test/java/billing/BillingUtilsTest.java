/*
 * Checks two BillingUtils server round trips against the local web server. Each call reports back
 * by sending one Message to the test's handler on the main looper, and the tests pin that
 * message's code, arguments and object.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.zennovex.galaxy.GalaxyApplication;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest {

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept.
            messages.add(Message.obtain(msg));
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so
     * messages posted to the handler are delivered; exactly one reply must then have arrived.
     */
    private Message awaitMessage() throws InterruptedException {
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    @Test
    public void canBuyPreCheckReportsTheServersRefusal() throws Exception {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        BillingUtils.requestCancel(app.getDataManager(), "coins_100", "42", handler);
        Message msg = awaitMessage();
        assertEquals(98769, msg.what);
        assertEquals(0, msg.arg1);
        assertNotNull(msg.obj);
    }

    @Test
    public void purchaseSetByTheTestIsNotVerified() throws Exception {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        BillingUtils.requestVerification(app.getDataManager(), "coins_100", "{\"productId\":\"coins_100\"}", "signature", "42", handler);
        Message msg = awaitMessage();
        assertEquals(98770, msg.what);
        assertEquals(1, msg.arg2);
        // The reply carries the product id back as its object.
        assertEquals("coins_100", msg.obj);
    }
}
