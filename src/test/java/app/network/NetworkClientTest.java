package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInfoProvider;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.parts.CombinedParts;
import io.reactivex.schedulers.Schedulers;
import model.HistoryStore;
import model.ReservedServer;
import model.SchemeBuilder;
import model.ServerAddress;
import okhttp3.Request;
import okhttp3.Response;
import scheme.cache.SharedPrefsSchemeCache;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    private static NetworkClient client(KtmlSource schemes) {
        return new NetworkClient(schemes, Schedulers.io(), schemes.getParts().getStaticPart(), schemes.getParts().getDynamicPart());
    }

    private static KtmlSource schemes(Context context) {
        StaticPart staticPart = new StaticPart("433", "Pixel 7", "14", "ru", "Carrier");
        return new KtmlSource(new SharedPrefsSchemeCache(context), new CombinedParts(staticPart, new DeviceInfoProvider()), KtmlDefaults.DEFAULT);
    }

    @Test
    public void schemeIsFetchedCachedAndReadBackAfterRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        client(schemes(context)).refreshSchemes();
        SharedPrefsSchemeCache cache = new SharedPrefsSchemeCache(context);
        for (int i = 0; i < 100 && cache.getScheme() == null; i++) Thread.sleep(100);
        HistoryStore restored = schemes(context).getHistoryStore();
        assertEquals(1, restored.getVersion());
        assertEquals(6667, restored.getChats().get(0).getPorts().get(0).getPort());
        assertTrue(restored.getReservedServers().containsKey("portal.example"));
    }

    @Test
    public void pageRequestCarriesClientHeadersAndGoesToTheNextHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReservedServer portal = new ReservedServer("portal.example");
        portal.addServer(new ServerAddress("down.example"));
        portal.addServer(new ServerAddress("portal.example"));
        new SharedPrefsSchemeCache(context).saveScheme(new SchemeBuilder().setVersion(2).addReservedServer(portal).build());

        CompletableFuture<String> page = new CompletableFuture<>();
        client(schemes(context)).sendWithRetry(new Request.Builder().url("https://portal.example/services/?a=test").build(),
                new ResponseCallback() {
                    @Override
                    public void onFailure(IOException exception) {
                        page.completeExceptionally(exception);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        page.complete(response.request().url().host() + "\n" + response.body().string());
                    }
                }, null);
        String body = page.get(20, TimeUnit.SECONDS);
        assertTrue(body, body.startsWith("portal.example\n"));
        assertTrue(body, body.contains("X-galaxy-client-ver: 9.5.29") || body.contains("X-Galaxy-Client-Ver: 9.5.29"));
        assertTrue(body, body.contains(": Pixel_7"));
    }
}
