/*
 * Robolectric test of the planet screen's mini info panel. It binds a service whose session is
 * user 5, opens a bottom sheet parsed from JSON, and idles the main looper until the panel's web
 * view receives new page data. It checks that the page carries the session credentials and the
 * selected object, that a new selection reloads the page, that pulling the sheet up moves the
 * pull-href page into the browser fragment, that a back callback closes the panel, and that a
 * password with query characters arrives whole. Each test ends by shutting the session down.
 */
package ui.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import app.webview3.JsonUtils;
import me.zennovex.galaxy.OpenActivities;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.services.SvGalaxy;
import webserver.WebServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MiniInfoPanelTest {

    @Rule
    public final OpenActivities activities = new OpenActivities();
    /**
     * Set by planet(), so every test must call planet() before it ends, because stop()
     * dereferences this field.
     */
    private SvGalaxy service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any test, so the pages the panel requests can be served.
        WebServer.ensureStarted();
    }

    @After
    public void stop() {
        service.getSession().shutdown();
    }

    /** The planet screen bound to the service, whose session is user 5. */
    private AcGalaxyPlanet planet() {
        service = Robolectric.setupService(SvGalaxy.class);
        service.getSession().userId = 5;
        service.getSession().password = "secret";
        // Hands this same service's binder to any bindService call for SvGalaxy, so the activity
        // sees the session configured above; it must precede the open call below.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SvGalaxy.class), service.onBind(null));
        return activities.open(AcGalaxyPlanet.class, new Intent(RuntimeEnvironment.getApplication(), AcGalaxyPlanet.class));
    }

    /** Idles the main looper until the mini info web view got page data other than before. */
    private static String awaitPage(MiniInfoPanel panel, String before) throws Exception {
        // At most 200 rounds of 50 ms looper time plus a 20 ms real sleep, so work on other
        // threads can progress.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ShadowWebView.LoadDataWithBaseURL now = shadowOf(panel.webView).getLastLoadDataWithBaseURL();
            // Returns only data that differs from before; passing null accepts the first page
            // loaded.
            if (now != null && !now.data.equals(before)) return now.data;
            Thread.sleep(20);
        }
        throw new AssertionError("no page reached the mini info panel");
    }

    private static final String SHEET = "{\"href\":\"chat.example/services/?a=mini_info\",\"pull-href\":\"chat.example/services/?a=info\"}";

    @Test
    public void pagesBottomSheetOpensInTheMiniInfoPanelAndFollowsTheSelection() throws Exception {
        AcGalaxyPlanet planet = planet();
        planet.getPageView().onClick(JsonUtils.INSTANCE.parseBottomSheet(SHEET));
        String page = awaitPage(planet.miniInfo, null);
        assertTrue(page.contains("chat.example/services/ mini_info"));
        assertTrue(page.contains("userID=5") && page.contains("password=secret") && page.contains("usercur=5"));
        View root = planet.findViewById(R.id.mini_info_root);
        assertEquals(View.VISIBLE, root.getVisibility());
        // These numeric states are compared as the panel exposes them, 3 while it is open and 1
        // once it has closed.
        assertEquals(3, planet.miniInfoState);
        // a tap selects object 7: the open panel asks its page again for it
        planet.setPlanetInfo(7, 2);
        assertTrue(awaitPage(planet.miniInfo, page).contains("usercur=7"));
        // the credentials a url names already stay, its anchor stays last
        assertEquals("https://chat.example/p?a=1&userID=9&password=secret&usercur=7#top", planet.miniInfo.buildUrl("chat.example/p?a=1&userID=9#top"));
        // pulled up to full height, the panel hides and its pull-href page opens in the planet's browser panel
        planet.miniInfo.sheetBehavior.setState(3);
        android.webkit.WebView browser = null;
        // browser stays null until the fragment tagged "browser" exists and has a view, and
        // shows() accepts that null.
        for (int i = 0; i < 200 && !shows(browser, "chat.example/services/ info"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            androidx.fragment.app.Fragment panel = planet.getSupportFragmentManager().findFragmentByTag("browser");
            browser = panel == null || panel.getView() == null ? null : panel.getView().findViewById(R.id.wv_browser);
            Thread.sleep(20);
        }
        assertTrue(shows(browser, "usercur=7"));
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(1, planet.miniInfoState);
        // opened again, the page's back with no history closes the panel (its close action, TargetAction 1)
        planet.getPageView().onClick(JsonUtils.INSTANCE.parseBottomSheet(SHEET));
        // A fixed one-second idle suffices here because only the panel state is checked, not page
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, planet.miniInfoState);
        ((browser.ui.WebAppBridge) shadowOf(planet.miniInfo.webView).getJavascriptInterface("galaBrowser")).callback("-");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(1, planet.miniInfoState);
        // a password with a query's own characters reaches the page whole
        service.getSession().password = "p&w #1";
        planet.getPageView().onClick(JsonUtils.INSTANCE.parseBottomSheet(SHEET));
        // The last loaded data serves as before, so only the reload with the new password counts;
        // the expected text has its ampersand HTML-escaped.
        assertTrue(awaitPage(planet.miniInfo, shadowOf(planet.miniInfo.webView).getLastLoadDataWithBaseURL().data).contains("password=p&amp;w #1</li>"));
    }

    /**
     * Returns false for a null view or a view that has loaded nothing yet, so the polling loop can
     * call it early.
     */
    private static boolean shows(android.webkit.WebView web, String text) {
        ShadowWebView.LoadDataWithBaseURL page = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return page != null && page.data.contains(text);
    }
}
