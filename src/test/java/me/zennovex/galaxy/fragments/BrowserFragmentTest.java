package me.zennovex.galaxy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.Rule;
import me.zennovex.galaxy.OpenActivities;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.http.PageModel;
import me.zennovex.galaxy.services.SvGalaxy;
import webserver.WebServer;

/** The planet's browser panel (BrowserFragment) against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    @Rule
    public final OpenActivities activities = new OpenActivities();

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    @Before
    public void bindService() {
        SvGalaxy service = Robolectric.setupService(SvGalaxy.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SvGalaxy.class), service.onBind(null));
    }

    /** Idles the main looper until the supplier gives a page whose HTML holds the text. */
    private static ShadowWebView.LoadDataWithBaseURL awaitPage(Supplier<BrowserFragment> browser, String text)
            throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BrowserFragment b = browser.get();
            ShadowWebView.LoadDataWithBaseURL page = b == null || b.webView == null ? null
                    : shadowOf(b.webView).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains(text)) return page;
            Thread.sleep(50);
        }
        throw new AssertionError("no page with \"" + text + "\" reached the WebView");
    }

    /** The planet screen started by a browser intent (as an event notification sends it). */
    private AcGalaxyPlanet openPlanet(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcGalaxyPlanet.class)
                .putExtra("action", "browser").putExtra("url", url);
        return activities.open(AcGalaxyPlanet.class, intent);
    }

    private static BrowserFragment panel(AcGalaxyPlanet planet) {
        return (BrowserFragment) planet.getSupportFragmentManager().findFragmentByTag("browser");
    }

    @Test
    public void browserIntentOpensItsPageInThePanel() throws Exception {
        AcGalaxyPlanet planet = openPlanet("chat.example/services/?a=news");
        ShadowWebView.LoadDataWithBaseURL page = awaitPage(() -> panel(planet), "chat.example/services/ news");
        // the page sits in the local template with the app's web.js / web.css
        assertTrue(page.data.startsWith("<!DOCTYPE HTML>"));
        assertTrue(page.data.contains(planet.getFileStreamPath("web.js").getAbsolutePath()));
        assertTrue(page.data.contains(planet.getFileStreamPath("web.css").getAbsolutePath()));
        assertNotNull(shadowOf(panel(planet).webView).getJavascriptInterface("galaBrowser"));
        assertEquals("https://chat.example/services/?a=news", panel(planet).currentPage.url);
    }

    @Test
    public void linkKeepingHistoryShowsItsPageOnThePageScriptsAnswer() throws Exception {
        AcGalaxyPlanet planet = openPlanet("chat.example/services/?a=news");
        awaitPage(() -> panel(planet), "chat.example/services/ news");
        WebView webView = panel(planet).webView;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://chat.example/services/?a=next");
        // the loaded page waits for the page script's answer, which web.js gives through galaBrowser
        for (int i = 0; i < 200 && !"javascript:getPageInformation('new_page');".equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ((JsBridge) shadowOf(webView).getJavascriptInterface("galaBrowser")).getPageInformation("new_page", "0", "");
        awaitPage(() -> panel(planet), "chat.example/services/ next");
        assertEquals("https://chat.example/services/?a=news", ((PageModel) panel(planet).pageHistory.peek()).url);
    }

    @Test
    public void pageFormPostOpensItsAnswerInThePanel() throws Exception {
        AcGalaxyPlanet planet = openPlanet("chat.example/services/?a=news");
        awaitPage(() -> panel(planet), "chat.example/services/ news");
        planet.postUrl("chat.example/services/?a=form",
                java.util.Arrays.asList(new app.menu.KeyValuePart("text", "hi there")), true);
        awaitPage(() -> panel(planet), "text=hi there");
    }

    @Test
    public void loadErrorsShowTheirMessage() throws Exception {
        AcGalaxyPlanet planet = openPlanet("chat.example/services/?a=status&code=413");
        Supplier<BrowserFragment> message = () -> panel(planet) == null ? null
                : (BrowserFragment) panel(planet).getChildFragmentManager().findFragmentByTag("dialogMessage");
        // the server's empty answer: the page could not be loaded
        awaitPage(message, planet.getString(R.string.CLIENT_TEXT_521));
        // any other failed answer: a connection error
        panel(planet).openUrl("chat.example/services/?a=status&code=500", true);
        awaitPage(message, planet.getString(R.string.CLIENT_TEXT_215));
    }

    @Test
    public void jsBridgeDialogCallShowsItsMessage() throws Exception {
        AcGalaxyPlanet planet = openPlanet("chat.example/services/?a=news");
        awaitPage(() -> panel(planet), "chat.example/services/ news");
        JsBridge galaBrowser = (JsBridge) shadowOf(panel(planet).webView).getJavascriptInterface("galaBrowser");
        galaBrowser.showDialog(" Note ", "<b>well done</b>");
        Supplier<BrowserFragment> dialog = () ->
                (BrowserFragment) panel(planet).getChildFragmentManager().findFragmentByTag("dialogMessage");
        awaitPage(dialog, "well done");
        assertTrue(dialog.get().getShowsDialog());
        assertEquals("Note", ((TextView) dialog.get().getDialog().findViewById(R.id.dialog_title_text)).getText().toString());
    }
}
