package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.chat2.ChatClient;
import chatserver.ChatServer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.services.SvGalaxy;
import webserver.WebServer;

/** The astral screen, started by the planet on the session's "astral" event: its page, its menu, the exit. */
@RunWith(RobolectricTestRunner.class)
public class AcAstralTest {

    private ChatServer chat;

    @Before
    public void startServers() throws Exception {
        WebServer.ensureStarted();
        chat = new ChatServer(0);
    }

    @After
    public void stopServer() throws Exception {
        chat.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next started activity of this class (the planet starts others of its own). */
    private static Intent started(Class<?> c) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void astralScreenShowsItsPageAndMenuAndExitsToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The running chat service, handed over by bindService as Android would.
        Intent background = new Intent(app, SvGalaxy.class).setAction("me.zennovex.galaxy.background");
        SvGalaxy service = Robolectric.buildService(SvGalaxy.class, background).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SvGalaxy.class), service.onBind(background));
        // Logged in on the chat stand-in, on no planet: the astral.
        ChatClient session = service.getSession();
        session.host = "chat.example";
        session.port = chat.getPort();
        session.userId = 7;
        session.password = "pw7";
        session.name = "Vega";
        session.start();
        await(() -> session.getState() == ChatClient.STATE_ASTRAL);
        // The astral page is the addon item 20 (the session's addon list is not loaded by any code yet).
        MenuAddonItem home = new MenuAddonItem();
        home.id = 20;
        home.type = 1;
        home.action = "https://portal.example/astral/?a=astral";
        session.registerAddon(home);

        // The planet screen, resuming the session, meets the "astral" event and starts the astral screen.
        Robolectric.buildActivity(AcGalaxyPlanet.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        session.sendAction("me.zennovex.galaxy.astral");
        AcAstral astral = Robolectric.buildActivity(AcAstral.class, started(AcAstral.class)).setup().get();

        // Its page, from the web stand-in, with the user's id and password.
        WebView web = astral.findViewById(R.id.wv_browser);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("portal.example/astral/ astral"));
        assertTrue(page.data.contains("userID=7"));
        assertTrue(page.data.contains("password=pw7"));

        // Its menu: a page link with a list of actions opens the menu dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "prefix  |title=Astral  |lst=Home:Help  |lst_action=GET https://portal.example/home:GET https://portal.example/help");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(astral.getSupportFragmentManager().findFragmentByTag("dialogMenu"));

        // Exit: the page's quit link logs out and opens the login screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "prefix  |action=quit");
        Intent login = started(AcGalaxyLogin.class);
        assertTrue(login.getBooleanExtra("afterExit", false));
        assertTrue(astral.isFinishing());
        await(() -> chat.received("7 QUIT :ds"));
        assertEquals(ChatClient.STATE_FINISHED, session.getState());
    }
}
