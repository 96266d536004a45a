/*
 * Tests buying and restoring purchases on AcGalaxyPlanet, with a real SvGalaxy set up by
 * Robolectric and its binder registered for bindService. The planet's paymentPresenter is replaced
 * by a method reference that records each finished payment round in the finished list. That list
 * is the signal the tests wait on. Server answers arrive off the main thread, so waitFor
 * alternates sleeps with idling the main looper. Each test ends with the controller driven through
 * pause, stop and destroy.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabase;
import me.zennovex.galaxy.fragments.BrowserFragment;
import me.zennovex.galaxy.services.SvGalaxy;
import webserver.WebServer;

/** Buying from a page and restoring purchases on the planet screen; there is no store here. */
@RunWith(RobolectricTestRunner.class)
public class PlanetBillingTest {

    private ActivityController<AcGalaxyPlanet> controller;
    private AcGalaxyPlanet planet;
    /**
     * The size of this list counts the payment rounds handed to the presenter.
     */
    private final List<Object> finished = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    @Before
    public void openPlanet() {
        SvGalaxy service = Robolectric.setupService(SvGalaxy.class);
        // Registering this binder for the SvGalaxy component means a bindService call for it
        // receives this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SvGalaxy.class), service.onBind(null));
        controller = Robolectric.buildActivity(AcGalaxyPlanet.class).setup();
        planet = controller.get();
        planet.paymentPresenter = finished::add;
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms, about 10 seconds, and returns silently on
        // timeout, so the assertions that follow report the failure.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageBillingActionAsksTheServerAndEndsUnpaid() throws Exception {
        BrowserFragment page = new BrowserFragment();
        planet.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // The command packs an action and a param behind "  |" markers. The part of the param
        // before the semicolon becomes the pending product id, as the assertions below check.
        page.handleUrlCommand("prefix  |action=google_billing  |param=gold_100;1", false);

        waitFor(() -> !finished.isEmpty());
        assertEquals(1, finished.size());
        assertEquals("gold_100", planet.pendingProductId);
        // The stand-in's refusal text is the error shown; no purchase was made.
        assertEquals("purchases are not available", ShadowToast.getTextOfLatestToast());
        assertNotNull(planet.billingHelper);
        // A null from buildRequest means no purchase request exists for the product.
        assertNull(planet.billingHelper.buildRequest("gold_100"));
    }

    @Test
    public void newerBrowsersBillingLinkStartsThePurchase() throws Exception {
        // The same param passed through pageCallbacks reaches the same purchase start as the
        // command string.
        planet.pageCallbacks.onParam("gold_100;1");
        waitFor(() -> !finished.isEmpty());
        assertEquals("gold_100", planet.pendingProductId);
    }

    @Test
    public void canBuyAnswerOtherThanYesShowsTheErrorAndStartsNoPurchase() {
        String fallback = planet.getString(me.zennovex.galachat.R.string.CLIENT_TEXT_480);
        // A refusal with a description shows it; without one, and for an error (-1) even with
        // one, the default text shows.
        Object[][] cases = {{0, "sold out", "sold out"}, {0, null, fallback}, {-1, "ignored", fallback}};
        for (Object[] c : cases) {
            // Message 98769 carries the answer in arg1 and the description in obj, taken from the
            // first two columns of each case.
            planet.billingHandler.obtainMessage(98769, (Integer) c[0], 0, c[1]).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Each refusal ends one payment round, so three are recorded and no billing helper is
        // left.
        assertEquals(3, finished.size());
        assertNull(planet.billingHelper);
    }

    @Test
    public void restoreFindsNoneAndResendsOnlyWhatIsLeftConsumed() throws Exception {
        new PlanetRequestMapper(planet).loadPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        // The fixed sleep between two idles gives the empty restore time to finish, and no
        // finished round shows nothing was resent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, finished.size());

        // A purchase that the test itself leaves consumed but unverified.
        AppDatabase db = new AppDatabase(planet);
        db.open();
        // A consumed record that was never verified is what the second restore resends.
        db.saveConsumed("token-1", "gold_100", "{\"productId\":\"gold_100\"}", "signature", "0");
        db.close();
        new PlanetRequestMapper(planet).loadPurchases();
        waitFor(() -> !finished.isEmpty());
        assertEquals(1, finished.size());
        db.open();
        // The stand-in refuses it: it stays waiting, nothing is granted.
        assertEquals(1, db.getConsumed().size());
        db.close();
    }
}
