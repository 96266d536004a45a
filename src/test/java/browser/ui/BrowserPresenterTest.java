/*
 * Drives BrowserPresenter end to end against a real GalaxyWebView under Robolectric. Its
 * collaborators are built by hand, pages are fetched from the WebServer, and what reaches the
 * WebView is read back through ShadowWebView. Loads run on the io scheduler and are posted back to
 * the main looper, so tests idle that looper through awaitPage before checking a page. Host
 * callbacks are captured as short labels in the host list, in call order, and compared with the
 * expected sequence. The JavaScript interfaces the presenter registers, galaBrowser and the two
 * storage managers, are fetched back and called directly, as page scripts would.
 */
package browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.buffers.LruCache;
import app.device.DeviceInfoProvider;
import app.diskcache.DiskCache;
import app.diskcache.DiskExtraStorage;
import app.diskcache.DiskStringStorage;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.memory.MemoryCache;
import app.menu.NoSignedUser;
import app.network.NetworkClient;
import app.network.StaticPart;
import app.page.BrowserState;
import app.page.PageCache;
import app.parts.CombinedParts;
import app.storage.StorageBridge;
import app.storage.StorageRepository;
import app.webfiles.WebFilesRepository;
import app.webpage.BrowserCssAsset;
import app.webpage.BrowserJsAsset;
import app.webpage.ClientSettings;
import app.webpage.PlainPageRenderer;
import app.webpage.RequestParamsBuilder;
import app.webview.DefaultKtmlConverter;
import app.webview.DefaultPageView;
import io.reactivex.schedulers.Schedulers;
import me.zennovex.galaxy.DeviceInfoSource;
import me.zennovex.galaxy.views.GalaxyWebView;
import net.rentarex.AsyncHttpRequester;
import sanitizer.HtmlSanitizer;
import scheme.cache.SharedPrefsSchemeCache;
import webserver.WebServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class BrowserPresenterTest {
    /**
     * Base of every page URL; the a= parameter picks the page, and the served HTML echoes path and
     * value, e.g. "portal.example/services/page index".
     */
    private static final String PAGE = "https://portal.example/services/page";

    private Activity activity;
    private GalaxyWebView webView;
    private BrowserPresenter presenter;
    private KtmlSource schemes;
    /**
     * Filled by the overridden DefaultPageView methods and by the close callback; JUnit creates a
     * new test instance per test, so each test starts with an empty list.
     */
    private final List<String> host = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    /**
     * The presenter's storage: a disk string store and a disk extra store under the activity's
     * cache dir, paired with a MemoryCache and an LruCache sized 3.
     */
    private StorageRepository storage() throws Exception {
        File dir = activity.getCacheDir();
        return new StorageRepository(
                new Pair<>(new DiskStringStorage(DiskCache.open(new File(dir, "stash"), 1)),
                        new DiskExtraStorage(DiskCache.open(new File(dir, "extra"), 2))),
                new Pair<>(new MemoryCache(), new LruCache(3)));
    }

    /**
     * Builds a presenter on a new GalaxyWebView; the restart test calls it a second time for the
     * presenter of the new activity.
     */
    private BrowserPresenter newPresenter() throws Exception {
        // Reassigns the field, so shadowOf(webView) in the tests always reads the WebView of the
        // latest presenter.
        webView = new GalaxyWebView(activity);
        StaticPart staticPart = new StaticPart("433", "Pixel 7", "14", "ru", "Carrier");
        DeviceInfoProvider device = new DeviceInfoProvider();
        schemes = new KtmlSource(new SharedPrefsSchemeCache(activity), new CombinedParts(staticPart, device), KtmlDefaults.DEFAULT);
        NetworkClient client = new NetworkClient(schemes, Schedulers.io(), staticPart, device);
        PlainPageRenderer template = new PlainPageRenderer(new RequestParamsBuilder(NoSignedUser.INSTANCE, staticPart, device),
                new ClientSettings(activity), new BrowserJsAsset(activity).getCachedPath(), new BrowserCssAsset(activity).getCachedPath());
        // Every host action only records a label, so pageActionsReachTheHost can check which
        // actions arrived and in what order.
        DefaultPageView actions = new DefaultPageView() {
            @Override public void recoveryCode(String code) { host.add("recovery " + code); }
            @Override public void onEvent(analytics.AnalyticsEvent event) { host.add("event"); }
            @Override public void onSubmit(app.menu.RequestInfo note) { host.add("note"); }
            // Answers the confirmation with true through a raw Function1; the action carried by
            // the confirm= link then runs, which is why "rate" follows "confirm Sure? Yes".
            @Override public void onRegister(String text, String yes, String no, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> ok) {
                host.add("confirm " + text + " " + yes);
                ((kotlin.jvm.functions.Function1) ok).invoke(true); // the dialog's OK
            }
            @Override public void onParam(String param) { host.add("billing " + param); }
            @Override public void onParamChange(String param) { host.add("offerwall " + param); }
            @Override public void onResume() { host.add("rate"); }
            @Override public void onRefresh() { host.add("review"); }
            @Override public void onRetry() { host.add("app settings"); }
            @Override public void onClose() { host.add("notification settings"); }
            @Override public void onReload() { host.add("reload"); }
            // Records the href and the number of posted fields; postdata {"sum":"5"} has one
            // field, giving a size of 1.
            @Override public void onParsePost(String href, List data) { host.add("external post " + href + " " + data.size()); }
        };
        // The signing lambda returns "sign:" plus its argument, which is exactly what getSign
        // hands back to the page, so getSign("a=1") gives "sign:a=1".
        return new BrowserPresenter(webView, null, null, null, null, new AsyncHttpRequester(client),
                new DefaultKtmlConverter(schemes, HtmlSanitizer.INSTANCE::sanitizeHtml), storage(), template,
                new DeviceInfoSource(staticPart, new app.network.DeviceIdProvider() { @Override public String getDeviceHash() { return "hash"; } }), null, () -> { host.add("close"); return kotlin.Unit.INSTANCE; },
                actions, timestamp -> "sign:" + timestamp, new WebFilesRepository() { }, null, new PageCache());
    }

    @Before
    public void setUp() throws Exception {
        // A new activity, set up to the resumed state, gives each test's WebView a live context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = newPresenter();
    }

    /** Idles the main looper until the WebView got new page data. */
    private ShadowWebView.LoadDataWithBaseURL awaitPage(ShadowWebView.LoadDataWithBaseURL before) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // Up to 200 rounds of 50 ms, about 10 seconds; each round runs queued main-looper tasks so
        // posted page loads can reach the WebView.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL now = shadow.getLastLoadDataWithBaseURL();
            // Compared by identity, not content, so a new load counts even when its HTML matches
            // the earlier page.
            if (now != null && now != before) return now;
            Thread.sleep(50);
        }
        throw new AssertionError("no page reached the WebView");
    }

    @Test
    public void pageOpensInTheTemplateWithWebJsAndCss() throws Exception {
        presenter.navigate(PAGE + "?a=index");
        ShadowWebView.LoadDataWithBaseURL page = awaitPage(null);
        // The page is loaded as data into the template with an asset base URL; the HTML refers to
        // web.js and web.css by their paths in the files dir, and galaBrowser is registered on the
        // WebView.
        assertTrue(page.baseUrl.startsWith("file:///android_asset/"));
        assertTrue(page.data.contains("portal.example/services/page index"));
        assertTrue(page.data.contains(new File(activity.getFilesDir(), "web.js").getAbsolutePath()));
        assertTrue(page.data.contains(new File(activity.getFilesDir(), "web.css").getAbsolutePath()));
        assertNotNull(shadowOf(webView).getJavascriptInterface("galaBrowser"));
    }

    @Test
    public void linkAndFormPostNavigateAndBackReturns() throws Exception {
        presenter.navigate(PAGE + "?a=index");
        ShadowWebView.LoadDataWithBaseURL first = awaitPage(null);
        // A tapped link goes through the WebView client.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "?a=next");
        ShadowWebView.LoadDataWithBaseURL next = awaitPage(first);
        assertTrue(next.data.contains("services/page next"));
        // web.js posts a form through galaBrowser.sendPost.
        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("galaBrowser");
        // The JSON fields are sent as a form post, and the served page echoes them back as
        // text=hello.
        bridge.sendPost(PAGE + "?a=form", "{\"text\":\"hello\"}", "1");
        ShadowWebView.LoadDataWithBaseURL posted = awaitPage(next);
        assertTrue(posted.data.contains("text=hello"));
        // goBack returns true while there is history; it pops the posted page and loads the
        // previous one, next, again.
        assertTrue(presenter.goBack());
        ShadowWebView.LoadDataWithBaseURL back = awaitPage(posted);
        assertTrue(back.data.contains("services/page next"));
    }

    @Test
    public void galaBrowserCallsReachTheApp() throws Exception {
        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("galaBrowser");
        assertEquals("sign:a=1", bridge.getSign("a=1"));
        // The recovery code is taken from the quoted recovery_code value, so R42 reaches the host.
        bridge.recoveryCode("\"recovery_code\"=\"R42\"&");
        bridge.reportEvent("{\"name\":\"open\",\"params\":{\"k\":\"v\"}}");
        bridge.showNote("{\"text\":\"hi\",\"title\":\"t\",\"bgcolor\":\"FF0000\"}");
        // The three bridge calls reach the host in order, before this line runs.
        assertEquals(List.of("recovery R42", "event", "note"), host);
    }

    @Test
    public void pageActionsReachTheHost() throws Exception {
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // Page actions are links whose fragment holds key=value pairs separated by two spaces and
        // a bar; only the part after "#" varies here.
        for (String a : new String[] {"action=google_billing  |param=gold", "action=offerwall  |param=x", "action=rate_app",
                "action=rate_app2", "action=os_app_settings", "action=os_app_notification_settings",
                "action=extlinkpost  |href=https://portal.example/pay  |postdata={\"sum\":\"5\"}", "confirm=Sure?  |btn_yes=Yes  |action=rate_app"}) {
            client.shouldOverrideUrlLoading(webView, "http://prefix/#  |" + a);
        }
        // A "js: " URL carries a command for the host; "refresh:" ends up as a reload.
        client.shouldOverrideUrlLoading(webView, "js: refresh:");
        // rate_app maps to "rate" and rate_app2 to "review"; the confirm link first records its
        // text and yes label, is answered OK, then runs rate_app, adding a second "rate".
        assertEquals(List.of("billing gold", "offerwall x", "rate", "review", "app settings", "notification settings",
                "external post https://portal.example/pay 1", "confirm Sure? Yes", "rate", "reload"), host);
        // register and recover ask the page's script (web.js) for its form and its recovery code.
        client.shouldOverrideUrlLoading(webView, "http://prefix/#  |action=register  |href=https://portal.example/reg  |param=AB");
        shadowOf(Looper.getMainLooper()).idle();
        // register is not handed to the host: the presenter loads a javascript: URL so that web.js
        // calls galaBrowser.sendRegister with the href.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:galaBrowser.sendRegister('https"));
        client.shouldOverrideUrlLoading(webView, "http://prefix/#  |action=recover");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:recoveryCode();", shadowOf(webView).getLastLoadedUrl());
        // extlinkpost without postdata: web.js hands the page's fields to postExtBrowser (a LinkItem, as above).
        client.shouldOverrideUrlLoading(webView, "http://prefix/#  |action=extlinkpost  |href=https://portal.example/pay");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:galaBrowser.postExtBrowser('https://portal.example/pay', getStringifiedJsonPostParams(), '0');", shadowOf(webView).getLastLoadedUrl());
        // post without postdata: web.js hands the fields to sendPost; a quote in the href stays a quote in its string.
        client.shouldOverrideUrlLoading(webView, "http://prefix/#  |action=post  |href=https://portal.example/pay?to=O%27Brien");
        shadowOf(Looper.getMainLooper()).idle();
        // The href arrives percent-encoded; %27 is decoded to a quote and escaped as \' so it
        // cannot close the JavaScript string literal.
        assertEquals("javascript:galaBrowser.sendPost('https://portal.example/pay?to=O\\'Brien', getStringifiedJsonPostParams(), '0');", shadowOf(webView).getLastLoadedUrl());
        // back with no history closes the browser.
        client.shouldOverrideUrlLoading(webView, "http://prefix/#  |action=back");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", host.get(host.size() - 1));
    }

    @Test
    public void pageStorageSurvivesAReload() throws Exception {
        // Values written through the bridges are read back, after a navigation, through bridges
        // fetched again, so page storage outlives a page load.
        StorageBridge local = (StorageBridge) shadowOf(webView).getJavascriptInterface("localStorageManager");
        local.set("level", "7", 0);
        StorageBridge session = (StorageBridge) shadowOf(webView).getJavascriptInterface("sessionStorageManager");
        session.set("tab", "2", 0);
        presenter.navigate(PAGE + "?a=index");
        awaitPage(null);
        assertEquals("7", ((StorageBridge) shadowOf(webView).getJavascriptInterface("localStorageManager")).get("level"));
        assertEquals("2", ((StorageBridge) shadowOf(webView).getJavascriptInterface("sessionStorageManager")).get("tab"));
    }

    @Test
    public void pageIsCachedAndRestoredAfterARestart() throws Exception {
        presenter.navigate(PAGE + "?a=index");
        ShadowWebView.LoadDataWithBaseURL first = awaitPage(null);
        Bundle saved = new Bundle();
        // saveState writes lastpage.cache and lastpagedetails.cache into the cache dir in the
        // background, so the loop waits up to 100 × 50 ms for both files.
        presenter.saveState(saved, new BrowserState(null, null, false, null, "portrait", 0L));
        File details = new File(activity.getCacheDir(), "lastpagedetails.cache");
        for (int i = 0; i < 100 && !(details.exists() && new File(activity.getCacheDir(), "lastpage.cache").exists()); i++) Thread.sleep(50);
        // A short extra wait, since a file may already exist before all of its contents are
        // written.
        Thread.sleep(100);
        // A new activity and presenter, as after the process was restarted.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = newPresenter();
        // The new presenter gets the saved Bundle and the same orientation, "portrait", and shows
        // the cached page without any navigate call.
        presenter.restoreState(saved, "portrait");
        ShadowWebView.LoadDataWithBaseURL restored = awaitPage(null);
        assertTrue(restored.data.contains("services/page index"));
    }
}
