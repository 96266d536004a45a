package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.chat2.ChatClient;
import app.data.AppDatabase;
import chatserver.ChatServer;
import me.zennovex.galaxy.OpenActivities;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.services.SvGalaxy;
import webserver.WebServer;

/** The astral screen, started by the planet on the session's "astral" event: its page, its menu, the exit. */
@RunWith(RobolectricTestRunner.class)
public class AcAstralTest {

    @Rule
    public final OpenActivities activities = new OpenActivities();

    private ChatServer chat;

    @Before
    public void startServers() throws Exception {
        WebServer.ensureStarted();
        chat = new ChatServer(0);
    }

    @After
    public void stopServer() throws Exception {
        if (planet != null) {
            planet.pause().stop().destroy();
        }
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
        return started(i -> i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()));
    }

    /** The next started intent that matches. */
    private static Intent started(java.util.function.Predicate<Intent> match) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The running chat service, handed over by bindService as Android would. */
    private static ChatClient boundSession() {
        Application app = RuntimeEnvironment.getApplication();
        Intent background = new Intent(app, SvGalaxy.class).setAction("me.zennovex.galaxy.background");
        SvGalaxy service = Robolectric.buildService(SvGalaxy.class, background).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SvGalaxy.class), service.onBind(background));
        ChatClient session = service.getSession();
        session.host = "chat.example";
        session.userId = 7;
        session.password = "pw7";
        session.name = "Vega";
        return session;
    }

    private org.robolectric.android.controller.ActivityController<AcGalaxyPlanet> planet;

    /** Logged in on the chat stand-in, on no planet (the astral); the planet screen, resuming the
     * session, meets the "astral" event and starts the astral screen. */
    private AcAstral astral(ChatClient session, BooleanSupplier ready) throws Exception {
        session.port = chat.getPort();
        session.start();
        await(ready);
        planet = Robolectric.buildActivity(AcGalaxyPlanet.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        session.sendAction("me.zennovex.galaxy.astral");
        AcAstral astral = activities.open(AcAstral.class, started(AcAstral.class));
        planet.pause().stop(); // the astral screen covers it
        shadowOf(Looper.getMainLooper()).idle();
        return astral;
    }

    /** The astral screen whose page is the saved addon item 20 (type 1: a page), which the login reads. */
    private AcAstral astralWithPage(ChatClient session) throws Exception {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertAddon("20", "0", "0", "1", "https://portal.example/astral/?a=astral", "0", "Astral");
        db.close();
        return astral(session, () -> session.findMenuItem(20) != null);
    }

    private static void tap(AcAstral astral, String link) {
        WebView web = astral.findViewById(R.id.wv_browser);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void astralScreenShowsItsPageAndMenuAndExitsToLogin() throws Exception {
        ChatClient session = boundSession();
        AcAstral astral = astralWithPage(session);

        // Its page, from the web stand-in, with the user's id and password.
        WebView web = astral.findViewById(R.id.wv_browser);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("portal.example/astral/ astral"));
        assertTrue(page.data.contains("userID=7"));
        assertTrue(page.data.contains("password=pw7"));
        // opened again from the menu, a password with a query's own characters reaches the page whole
        session.password = "p&w7";
        astral.handleMenuItem(20, 7, 1, session.findMenuItem(20));
        assertTrue(nextPage(web).contains("password=p&amp;w7<"));
        session.password = "pw7";

        // Its menu: a page link with a list of actions opens the menu dialog.
        tap(astral, "prefix  |title=Astral  |lst=Home:Help  |lst_action=GET https://portal.example/home:GET https://portal.example/help");
        assertNotNull(astral.getSupportFragmentManager().findFragmentByTag("dialogMenu"));

        // The page's settings link opens the settings screen.
        tap(astral, "prefix  |action=client_settings");
        started(AcSettings.class);

        // Exit: the page's quit link logs out and opens the login screen.
        tap(astral, "prefix  |action=quit");
        Intent login = started(AcGalaxyLogin.class);
        assertTrue(login.getBooleanExtra("afterExit", false));
        assertTrue(astral.isFinishing());
        await(() -> chat.received("7 QUIT :ds"));
        assertEquals(ChatClient.STATE_FINISHED, session.getState());
    }

    /** The page the astral WebView shows once web.js reported the page it leaves. */
    private static String nextPage(WebView web) throws Exception {
        ShadowWebView.LoadDataWithBaseURL before = shadowOf(web).getLastLoadDataWithBaseURL();
        AcGalaxyBrowserStartTest.answerPageInformation(web);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void linksConfirmTitleMenuAndPhotoUploadOnTheAstralPage() throws Exception {
        ChatClient session = boundSession();
        AcAstral astral = astralWithPage(session);
        WebView web = astral.findViewById(R.id.wv_browser);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        // A tapped link shows the next page.
        tap(astral, "https://portal.example/astral/?a=next");
        assertTrue(nextPage(web).contains("portal.example/astral/ next"));

        // A confirm= link asks first; OK opens its href.
        tap(astral, "http://prefix/#  |confirm=Open the next page?  |href=https://portal.example/astral/?a=confirmed");
        await(() -> astral.getSupportFragmentManager().findFragmentByTag("confirmation") != null);
        astral.getSupportFragmentManager().findFragmentByTag("confirmation").requireView().findViewById(R.id.confirm_button_ok).performClick();
        assertTrue(nextPage(web).contains("portal.example/astral/ confirmed"));

        // A page that asks for a title menu: tapping the title opens it.
        tap(astral, "https://portal.example/astral/?menu=Page");
        nextPage(web);
        astral.findViewById(R.id.ab_galaxy_title_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its entry "next" opens that page.
        android.widget.ListView rows = astral.getSupportFragmentManager().findFragmentByTag("dialogMenu").requireView().findViewById(R.id.menulist);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(nextPage(web).contains("portal.example/astral/ next"));

        // A photo link opens the picker; the picked file is posted and the stand-in names it.
        tap(astral, "http://prefix/#  |action=pickphoto  |href=https://portal.example/astral/?a=photo");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(astral).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File photo = new java.io.File(astral.getCacheDir(), "star.png");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(astral).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertTrue(nextPage(web).matches("(?s).*image_file=s\\d+\\.jpg \\(3 bytes\\).*"));
    }

    @Test
    public void hintShareAndExternalLinksOnTheAstralPage() throws Exception {
        AcAstral astral = astralWithPage(boundSession());
        // A hint shows its title and text.
        tap(astral, "http://prefix/#  |title=Tip  |hint=Stars shine");
        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Tip", ((android.widget.TextView) hint.findViewById(R.id.dialog_title_text)).getText().toString());
        // share opens the share chooser with "text link".
        tap(astral, "http://prefix/#  |action=share  |text=Meet me  |link=https://portal.example/");
        Intent share = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertEquals("Meet me https://portal.example/", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // extlink leaves the app; extlinkpost posts its data in the in-app external browser.
        tap(astral, "http://prefix/#  |action=extlink  |href=https://portal.example/out");
        started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && "https://portal.example/out".equals(i.getDataString()));
        tap(astral, "http://prefix/#  |action=extlinkpost  |href=https://portal.example/pay  |postdata={\"sum\":\"5 gold\"}");
        Intent post = started(AcExternalBrowser.class);
        assertEquals("https://portal.example/pay", post.getStringExtra("URL"));
        assertEquals("sum=5+gold", post.getStringExtra("postparams"));
    }

    @Test
    public void pageScriptOpensAPostSheetAndHidesTheLoader() throws Exception {
        AcAstral astral = astralWithPage(boundSession());
        android.view.View loader = astral.findViewById(R.id.browser_loader);
        tap(astral, "https://portal.example/astral/?a=next");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(android.view.View.VISIBLE, loader.getVisibility());
        tap(astral, "js: hidePageLoader");
        assertEquals(android.view.View.INVISIBLE, loader.getVisibility());
        // A sheet whose method is post opens.
        tap(astral, "js: showBottomSheet {\"href\":\"https://portal.example/astral/?a=sheet\",\"action\":\"post\"}");
        assertTrue(astral.getSupportFragmentManager().findFragmentByTag("dialog") instanceof browser.ui.BrowserBottomSheetFragment);
    }

    @Test
    public void pageScriptSheetWithAnUpperCaseGetLoadsItsPage() throws Exception {
        AcAstral astral = astralWithPage(boundSession());
        tap(astral, "js: showBottomSheet {\"href\":\"https://portal.example/astral/?a=sheet\",\"action\":\"GET\"}");
        WebView sheet = astral.getSupportFragmentManager().findFragmentByTag("dialog").requireView().findViewById(R.id.bottom_sheet_webview);
        await(() -> shadowOf(sheet).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(sheet).getLastLoadDataWithBaseURL().data.contains("portal.example/astral/ sheet"));
    }

    @Test
    public void refusedJoinShowsTheMessageBoxAndTheNextJoinOpensThePlanet() throws Exception {
        chat.addPlanet(3, "Galaxy");
        ChatClient session = boundSession();
        AcAstral astral = astral(session, () -> session.getState() == ChatClient.STATE_ASTRAL);
        tap(astral, "prefix  |action=join  |href=Nowhere");
        await(() -> chat.received("7 JOIN Nowhere"));
        await(() -> astral.getSupportFragmentManager().findFragmentByTag("msgbox") != null);
        assertNull(astral.getSupportFragmentManager().findFragmentByTag("dialogWaiting"));

        tap(astral, "prefix  |action=join  |href=Galaxy");
        Intent planet = started(AcGalaxyPlanet.class);
        assertEquals("join", planet.getStringExtra("action"));
        assertEquals(7, planet.getIntExtra("id", 0));
        assertEquals("pw7", planet.getStringExtra("pwd"));
        assertTrue(astral.isFinishing());
        // the planet screen (single task) gets the intent: the scene of the new join shows the user
        this.planet.restart().newIntent(planet).resume();
        me.zennovex.galaxy.views.planetview.PlanetView view = this.planet.get().findViewById(R.id.planeta_view_2);
        await(() -> view.getFleet(7) != null);
    }

    @Test
    public void tipsTheServerSendsShowWhileThePageLoads() throws Exception {
        // The astral page (saved addon item 20) loads once the screen starts; the server's tips show meanwhile.
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertAddon("20", "0", "0", "1", "https://portal.example/astral/?a=astral", "0", "Astral");
        db.close();
        chat.addTip("Tap a planet to join it");
        chat.addTip("Stars shine at night");
        ChatClient session = boundSession();
        AcAstral astral = astral(session, () -> session.tips != null && session.tips.getTips().size() == 2);
        assertEquals(java.util.Arrays.asList("Tap a planet to join it", "Stars shine at night"), astral.getTips().getTips());
        android.widget.TextView tip = astral.findViewById(R.id.browser_tips_text);
        await(() -> astral.getTips().getTips().contains(tip.getText().toString()));
    }

    @Test
    public void sessionNotLoggedInSendsTheUserToThePlanet() throws Exception {
        boundSession();
        AcAstral astral = activities.open(AcAstral.class, null);
        Intent planet = started(AcGalaxyPlanet.class);
        assertEquals("join", planet.getStringExtra("action"));
        assertEquals("Vega", planet.getStringExtra("name"));
        assertTrue(astral.isFinishing());
    }
}
