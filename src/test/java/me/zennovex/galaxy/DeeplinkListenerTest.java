/*
 * Checks that DeeplinkListener keeps only the first deferred app link it is given, storing it in
 * default preferences. It also checks that the link's target is reported to the tracking server,
 * which the test reads back from the local web server.
 */
package me.zennovex.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.applinks.AppLinkData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Request;
import okhttp3.Response;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkListenerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    /**
     * Wraps the target URL the way Facebook's AppLinkData reads it from an intent: a bundle under
     * "al_applink_data" holding "target_url".
     */
    private static AppLinkData link(String target) {
        Bundle data = new Bundle();
        data.putString("target_url", target);
        return AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", data));
    }

    @Test
    public void firstDeferredLinkIsStoredOnceAndReported() throws Exception {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        DeeplinkListener listener = new DeeplinkListener(app);
        listener.onDeferredAppLinkDataFetched(link("galaxy://planet/1"));
        // A second link must not replace the first, as the stored target below shows.
        listener.onDeferredAppLinkDataFetched(link("galaxy://planet/2"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("fb_deeplink", false));
        assertEquals("galaxy://planet/1", prefs.getString("fb_deeplink_target", null));
        String report = "";
        Request last = new Request.Builder().url("https://tracking.example/sms_services/tracking/android.php?a=last").build();
        // Polls the a=last page up to 100 times, 100 ms apart (about 10 s), until its text
        // mentions FB_DEEPLINK, since the report need not be there the moment the listener
        // returns.
        for (int i = 0; i < 100 && !report.contains("FB_DEEPLINK"); i++) {
            Thread.sleep(100);
            try (Response response = app.getDataManager().execute(last)) {
                report = response.body().string();
            }
        }
        // The report is also the failure message, so a mismatch shows what actually arrived.
        assertTrue(report, report.contains("deeplink=galaxy://planet/1"));
    }
}
