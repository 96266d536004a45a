/*
 * Checks ReferrerTracker, which acts on the install referrer string only once. It stores the
 * URL-encoded string and its utm_ parameters in the default SharedPreferences, broadcasts the
 * campaign as a partner extra, and sends an install report over the app's DataManager. The first
 * call wins, so later calls change nothing, even when that first call had a null referrer. A last
 * test pushes an AnalyticsEvent through the static trackEvent.
 */
package app.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Collections;

import analytics.AnalyticsEvent;
import me.zennovex.galaxy.GalaxyApplication;
import okhttp3.Request;
import okhttp3.Response;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test in the class, because the first test reads its report back
        // over HTTP.
        WebServer.ensureStarted();
    }

    /** The last report the tracking stand-in received. */
    private static String lastReport(GalaxyApplication app) throws Exception {
        // Asks the tracking endpoint, with a=last, for the report it last received;
        // try-with-resources closes the Response and its body.
        Request request = new Request.Builder().url("https://tracking.example/sms_services/tracking/android.php?a=last").build();
        try (Response response = app.getDataManager().execute(request)) {
            return response.body().string();
        }
    }

    @Test
    public void firstReferrerIsStoredParsedAndReportedWithTheAdvertisingIdFailure() throws Exception {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        ReferrerTracker tracker = new ReferrerTracker(app);
        String first = "utm_source=google&utm_medium=partner&utm_campaign=42&utm_term=chat";
        tracker.handleReferrer(first);
        // A second referrer arrives after the first; the checks below still see google, partner,
        // 42 and chat, so it is ignored.
        tracker.handleReferrer("utm_source=other&utm_medium=invite&utm_campaign=7");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored string uses the single-argument URLEncoder.encode, which encodes with the
        // platform default charset, so the expected value is built the same way.
        assertEquals(URLEncoder.encode(first), prefs.getString("referrer_string", null));
        assertEquals("google", prefs.getString("utm_source", null));
        assertEquals("partner", prefs.getString("utm_medium", null));
        assertEquals("42", prefs.getString("utm_campaign", null));
        assertEquals("chat", prefs.getString("utm_term", null));
        // The first broadcast the app sent carries the utm_campaign value, 42, as its partner
        // extra.
        Intent partner = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("me.zennovex.galaxy.REFERRER", partner.getAction());
        assertEquals("42", partner.getStringExtra("partner"));

        // No Play services under Robolectric: the report carries E_1 in place of the advertising id.
        String report = "";
        // The report goes out in the background, so this polls up to 100 times, 100 ms apart
        // (about 10 seconds), until the reply contains INSTALL_REFERRER.
        for (int i = 0; i < 100 && !report.contains("INSTALL_REFERRER"); i++) {
            Thread.sleep(100);
            report = lastReport(app);
        }
        assertTrue(report, report.contains("adv_id=E_1"));
        // The report carries the referrer as written, not the encoded form kept in preferences.
        assertTrue(report, report.contains("referrer=" + first));
    }

    @Test
    public void referrerWithAStrayPercentSignIsStoredAndParsed() {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        // The trailing % is not a valid percent escape; the test pins that utm_term is still kept
        // as "100%" and that the other parameters still parse.
        String referrer = "utm_source=google&utm_medium=partner&utm_campaign=42&utm_term=100%";
        ReferrerTracker tracker = new ReferrerTracker(app);
        tracker.handleReferrer(referrer);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(URLEncoder.encode(referrer), prefs.getString("referrer_string", null));
        assertEquals("42", prefs.getString("utm_campaign", null));
        assertEquals("100%", prefs.getString("utm_term", null));
    }

    @Test
    public void missingReferrerStoresEmptyAndBlocksLaterOnes() {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        ReferrerTracker tracker = new ReferrerTracker(app);
        // A null referrer is stored as "empty"; since the first call wins, the google referrer
        // after it is dropped and no utm_source key is ever written. Robolectric gives each test a
        // fresh application, so preferences written by other tests do not show up here.
        tracker.handleReferrer(null);
        tracker.handleReferrer("utm_source=google&utm_medium=partner&utm_campaign=42");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("empty", prefs.getString("referrer_string", null));
        assertFalse(prefs.contains("utm_source"));
    }

    @Test
    public void eventGoesToAppMetricaFacebookAndFirebase() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each library's call runs; none of the three can be read back under Robolectric.
        ReferrerTracker.trackEvent(activity, new AnalyticsEvent(1 | 2 | 4, "test_event", Collections.singletonMap("k", "v")));
    }
}
