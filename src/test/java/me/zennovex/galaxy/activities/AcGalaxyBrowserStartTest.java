/*
 * Drives registration from the first start under Robolectric, against a WebServer started once for
 * the class. AcGalaxyLogin is set up first, and the intent it starts is used to open
 * AcGalaxyBrowserStart. The test then plays the part of the page script by calling the galaBrowser
 * WebAppBridge directly. Each wait helper idles the main looper in a bounded poll with short
 * sleeps, because page data reaches the WebView only through work posted to the main thread. The
 * final checks compare the user saved in AppDatabase with the extras of the intent that opens the
 * planet screen.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.data.AppDatabase;
import app.data.AppUser;
import browser.ui.WebAppBridge;
import me.zennovex.galachat.R;
import webserver.WebServer;

/** Registration from the first start: the stand-in's page, its login report, the planet. */
@RunWith(RobolectricTestRunner.class)
public class AcGalaxyBrowserStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // This runs before any test, so the page request made during activity setup has a server
        // to answer it.
        WebServer.ensureStarted();
    }

    /** Idles the main looper until the start screen's WebView got page data other than before. */
    static ShadowWebView.LoadDataWithBaseURL awaitPage(AcGalaxyBrowserStart start, ShadowWebView.LoadDataWithBaseURL before) throws Exception {
        ShadowWebView web = shadowOf((android.webkit.WebView) start.findViewById(R.id.wv_browser));
        // 300 rounds of 50 ms bound the wait at about 15 seconds before the AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL now = web.getLastLoadDataWithBaseURL();
            // The check compares references, so a new LoadDataWithBaseURL record counts as a new
            // page even if its HTML equals the previous one. Passing null for before accepts the
            // first page.
            if (now != null && now != before) return now;
            Thread.sleep(50);
        }
        throw new AssertionError("no page reached the WebView");
    }

    /** Does what web.js does when the app asks for the page's information: reports it to galaBrowser. */
    static void answerPageInformation(android.webkit.WebView web) throws Exception {
        // The app asks the page for its information by loading a javascript: URL, and the loop
        // waits until that exact call is the last loaded URL.
        for (int i = 0; i < 300 && !"javascript:getPageInformation('new_page');".equals(shadowOf(web).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("javascript:getPageInformation('new_page');", shadowOf(web).getLastLoadedUrl());
        // Clearing the shadow's recorded last URL keeps a later wait for the same javascript: call
        // from matching this one again.
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(web), "lastUrl", null); // answered once
        ((WebAppBridge) shadowOf(web).getJavascriptInterface("galaBrowser")).getPageInformation("new_page", "0", "");
    }

    private static Intent next() throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each call of next yields
            // the following started activity. After about 6 seconds (300 × 20 ms) with none
            // started, next returns null.
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void registeringOnThePageSavesTheUserAndOpensThePlanet() throws Exception {
        // The login screen is expected to start the browser start screen, and its intent is reused
        // as it is, so the start screen gets whatever extras the login screen set.
        Robolectric.buildActivity(AcGalaxyLogin.class).setup();
        Intent reg = next();
        AcGalaxyBrowserStart start = Robolectric.buildActivity(AcGalaxyBrowserStart.class, reg).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = awaitPage(start, null);
        assertTrue(page.data.contains("user_reg"));
        // web.js posts the page's form through galaBrowser.sendPost.
        WebAppBridge bridge = (WebAppBridge) shadowOf((android.webkit.WebView) start.findViewById(R.id.wv_browser)).getJavascriptInterface("galaBrowser");
        // An empty nick: the stand-in answers the form again, which shows once the page script
        // reports the page it leaves (getPageInformation('new_page')).
        bridge.sendPost("https://www.starchat.example/services/?a=user_reg", "{\"nick\":\"\",\"password\":\"x\"}", "1");
        // Answering the app's page-information request after the post is what lets the re-sent
        // form show.
        answerPageInformation(start.findViewById(R.id.wv_browser));
        // Passing the first page as before makes the wait skip it and return only the newly loaded
        // form.
        assertTrue(awaitPage(start, page).data.contains("user_reg"));
        bridge.sendPost("https://www.starchat.example/services/?a=user_reg", "{\"nick\":\"Nova\",\"password\":\"secret\"}", "1");
        // A filled nick and password lead to the planet screen being started with join and the
        // credentials as extras.
        Intent planet = next();
        assertEquals(AcGalaxyPlanet.class.getName(), planet.getComponent().getClassName());
        assertEquals("join", planet.getStringExtra("action"));
        assertEquals("Nova", planet.getStringExtra("name"));
        assertEquals("secret", planet.getStringExtra("pwd"));
        AppDatabase db = new AppDatabase(start);
        db.open();
        AppUser saved = (AppUser) db.getUsers().get(0);
        // The saved id is a String while the intent carries an int, so the comparison goes through
        // String.valueOf.
        assertEquals(String.valueOf(planet.getIntExtra("id", 0)), saved.id);
        assertEquals("Nova", saved.name);
        assertTrue(start.isFinishing());
    }
}
