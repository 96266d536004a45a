/*
 * Runs against the local WebServer, started once for the class. One test refreshes schemes, polls
 * SharedPrefsSchemeCache until a scheme appears, then reads it back through a new KtmlSource as a
 * restart would. The other two save a scheme where the alias portal.example lists down.example
 * before portal.example. They then load the same URL through the sync manager, which is expected
 * to reach the second host, and through AlternateHttpRequester, which is expected to stop with
 * UnknownHostException.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.ktml.KtmlSource;
import app.webview.FailureResult;
import app.webview.PageLoader;
import app.webview.ResultBase;
import app.webview.SuccessResult;
import kotlin.Unit;
import me.zennovex.galaxy.GalaxyApplication;
import model.HistoryStore;
import model.ReservedServer;
import model.SchemeBuilder;
import model.ServerAddress;
import net.rentarex.AlternateHttpRequester;
import scheme.cache.SharedPrefsSchemeCache;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server once before any test in the class; ensureStarted is shared with the
        // other server tests.
        WebServer.ensureStarted();
    }

    @Test
    public void schemeIsFetchedCachedAndReadBackAfterRestart() throws Exception {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        app.getDataManager().refreshSchemes();
        SharedPrefsSchemeCache cache = new SharedPrefsSchemeCache(app);
        // Waits at most 100 times 100 ms, about 10 s, for the refresh to store a scheme, and stops
        // as soon as one is cached.
        for (int i = 0; i < 100 && cache.getScheme() == null; i++) Thread.sleep(100);
        // A restart builds a new scheme source over the same preferences.
        HistoryStore restored = new KtmlSource(new SharedPrefsSchemeCache(app), app.getHttpClient().getParts(), app.getHttpClient().getDefaults()).getHistoryStore();
        assertEquals(1, restored.getVersion());
        // The first port of the first chat in the stored scheme is expected to be 6667.
        assertEquals(6667, restored.getChats().get(0).getPorts().get(0).getPort());
        assertTrue(restored.getReservedServers().containsKey("portal.example"));
    }

    /** A scheme whose alias portal.example is answered first by a server that does not resolve. */
    private static GalaxyApplication appWithDownServer() {
        GalaxyApplication app = (GalaxyApplication) RuntimeEnvironment.getApplication();
        ReservedServer portal = new ReservedServer("portal.example");
        // Insertion order matters: down.example is tried first, and portal.example is the host a
        // fallback should reach.
        portal.addServer(new ServerAddress("down.example"));
        portal.addServer(new ServerAddress("portal.example"));
        new SharedPrefsSchemeCache(app).saveScheme(new SchemeBuilder().setVersion(2).addReservedServer(portal).build());
        return app;
    }

    private static ResultBase load(PageLoader loader) throws Exception {
        CompletableFuture<ResultBase> result = new CompletableFuture<>();
        // The loader reports through a callback, so the result is bridged into a future. get waits
        // up to 20 s and throws TimeoutException when no result arrives.
        loader.loadUrl("https://portal.example/services/?a=test", Collections.emptyMap(), r -> {
            result.complete(r);
            return Unit.INSTANCE;
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void pageRequestCarriesClientHeadersAndGoesToTheNextHost() throws Exception {
        ResultBase page = load(appWithDownServer().getSyncManager());
        // On failure, the assertion message is the failure's message text, which shows why the
        // load did not succeed.
        assertTrue(page instanceof FailureResult ? ((FailureResult) page).getMessage().toString() : "", page instanceof SuccessResult);
        SuccessResult success = (SuccessResult) page;
        assertEquals("https://portal.example/services/?a=test", success.getPage().getUrl());
        // The page text is expected to contain the client version and store headers sent with the
        // request.
        assertTrue(success.getPage().getText(), success.getPage().getText().contains("X-galaxy-client-ver: 9.5.29"));
        assertTrue(success.getPage().getText(), success.getPage().getText().contains("X-galaxy-iap: google"));
    }

    @Test
    public void plainRequestTriesOnlyTheFirstServer() throws Exception {
        // The same saved scheme, requested through AlternateHttpRequester, is expected to fail on
        // the first, unresolvable host.
        ResultBase page = load(new AlternateHttpRequester(appWithDownServer().getDataManager()));
        assertTrue(page instanceof FailureResult);
        assertTrue(((FailureResult) page).getMessage() instanceof UnknownHostException);
    }
}
