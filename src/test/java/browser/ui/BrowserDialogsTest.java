/*
 * Drives the browser dialogs in a Robolectric activity: the confirmation dialog, the bottom sheet
 * and the offer dialog. Each is shown over Host, which supplies the page loader, KTML source,
 * storage and page view the dialogs ask their host for. Host records what the dialogs hand back,
 * with folding answers in folded and page-view calls in posts. Each test reads those lists after
 * idling the main looper, so fragment transactions and posted work have run.
 */
package browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.buffers.LruCache;
import app.device.DeviceInfoProvider;
import app.diskcache.DiskCache;
import app.diskcache.DiskExtraStorage;
import app.diskcache.DiskStringStorage;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.link.AppComponentProvider;
import app.memory.MemoryCache;
import app.menu.Signer;
import app.menu.TipsProvider;
import app.network.DynamicPartSource;
import app.network.NetworkClient;
import app.network.RequestHeaderProvider;
import app.network.StaticPart;
import app.parts.CombinedParts;
import app.storage.StorageRepository;
import app.webfiles.WebFilesRepository;
import app.webview.DefaultKtmlConverter;
import app.webview.DefaultPageView;
import app.webview.GalaxyProvider;
import app.webview.PageLoader;
import app.webview.PageView;
import app.webview.ViewProvider;
import io.reactivex.schedulers.Schedulers;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.DeviceInfoSource;
import me.zennovex.galaxy.browser.ui.ConfirmationModel;
import net.rentarex.AsyncHttpRequester;
import sanitizer.HtmlSanitizer;
import scheme.cache.SharedPrefsSchemeCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserDialogsTest.SigningApp.class)
public class BrowserDialogsTest {

    /** The app object the dialogs cast to a Signer (GalaxyApplication is still in pending.txt). */
    public static class SigningApp extends Application implements Signer {
        /**
         * Every timestamp gets the same fixed signature.
         */
        @Override public String getSign(String timestamp) { return "sign"; }
    }

    /** A host screen with the providers the browser dialogs look for. */
    public static class Host extends AppCompatActivity implements AppComponentProvider, ViewProvider, VisibilityListener,
            RequestHeaderProvider, GalaxyProvider, app.webview.InteractorProvider {
        /**
         * Each onFolded answer in arrival order; the confirmation test expects exactly [true].
         */
        final List<Boolean> folded = new ArrayList<>();
        final StaticPart staticPart = new StaticPart("433", "Pixel 7", "14", "ru", "Carrier");
        final DeviceInfoProvider device = new DeviceInfoProvider();
        KtmlSource schemes;
        StorageRepository storage;

        @Override protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat views the dialogs
            // inflate find its attributes.
            setTheme(R.style.GalaxyTheme);
            super.onCreate(savedInstanceState);
        }

        /**
         * Built on first use and then shared, so the page loader and the KTML converter read the
         * same scheme cache.
         */
        private KtmlSource schemes() {
            if (schemes == null) schemes = new KtmlSource(new SharedPrefsSchemeCache(this), new CombinedParts(staticPart, device), KtmlDefaults.DEFAULT);
            return schemes;
        }

        /**
         * A new requester on each call, all built over the one KtmlSource.
         */
        @Override public PageLoader provideKtmlRepository() {
            return new AsyncHttpRequester(new NetworkClient(schemes(), Schedulers.io(), staticPart, device));
        }
        @Override public KtmlSource provideKtmlSource() { return schemes(); }
        /**
         * Built once and then reused. DiskCache.open can throw IOException, which this provider
         * method cannot declare, so it is rethrown unchecked.
         */
        @Override public StorageRepository provideStorageRepository() {
            try {
                if (storage == null) storage = new StorageRepository(
                        new Pair<>(new DiskStringStorage(DiskCache.open(new File(getCacheDir(), "stash"), 1)),
                                new DiskExtraStorage(DiskCache.open(new File(getCacheDir(), "extra"), 2))),
                        new Pair<>(new MemoryCache(), new LruCache(3)));
                return storage;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public WebFilesRepository provideWebFilesRepository() { return new WebFilesRepository() { }; }
        @Override public TipsProvider provideTipsProvider() { return null; }
        /**
         * openPost and onEvent calls from every page view this host hands out, kept as text for
         * the tests to compare.
         */
        final List<String> posts = new ArrayList<>();
        @Override public PageView getPageView() {
            return new DefaultPageView() {
                @Override public void openPost(String url, List postdata, boolean history) { posts.add(url + " " + postdata.size() + " " + history); }
                @Override public void onEvent(analytics.AnalyticsEvent event) { posts.add("event " + event.name); }
            };
        }
        @Override public void onFolded(boolean f) { folded.add(f); }
        @Override public StaticPart getStaticHeaders() { return staticPart; }
        @Override public DynamicPartSource getDynamicHeaders() { return device; }
        @Override public DeviceInfoSource getGalaxy() { return new DeviceInfoSource(staticPart, new app.network.DeviceIdProvider() { @Override public String getDeviceHash() { return "hash"; } }); }
    }

    /**
     * Runs the tasks queued on the main looper, such as the fragment transaction started by show.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmationShowsItsKtmlAndAnswersOk() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(new ConfirmationModel("<p>Leave the planet?</p>", "Leave", "Stay"));
        // show only queues the transaction, so the dialog's view exists only after idle.
        dialog.show(host.getSupportFragmentManager(), "confirm");
        idle();
        View view = dialog.requireView();
        assertEquals("Leave", ((TextView) view.findViewById(R.id.confirm_button_ok)).getText().toString());
        assertEquals("Stay", ((TextView) view.findViewById(R.id.confirm_button_cancel)).getText().toString());
        // The KTML is loaded into the WebView with loadDataWithBaseURL, so its text appears in the
        // loaded data.
        String page = shadowOf((android.webkit.WebView) view.findViewById(R.id.wv_browser)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Leave the planet?"));

        // OK reports true to the host's onFolded and dismisses the dialog.
        view.findViewById(R.id.confirm_button_ok).performClick();
        idle();
        assertEquals(List.of(true), host.folded);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void sheetPulledUpWithPostHandsItsFormToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BrowserBottomSheetFragment sheet = BrowserBottomSheetFragment.newInstance(new app.menu.BottomSheet(null, "<p>Gift</p>", "get",
                List.of(), "https://portal.example/gift?a=send", "post", "1", 0));
        sheet.show(host.getSupportFragmentManager(), "dialog");
        idle();
        View view = sheet.requireView();
        // Pulled up to expanded: the sheet closes and its form goes to the host's browser.
        com.google.android.material.bottomsheet.BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet_panel))
                .setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        idle();
        // What web.js answers to getStringifiedJsonPostParams().
        shadowOf((android.webkit.WebView) view.findViewById(R.id.bottom_sheet_webview)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"{\\\"text\\\":\\\"thanks\\\"}\"");
        // evaluateJavascript hands back a JSON-encoded string, so the value above is a quoted
        // string whose content is {"text":"thanks"}. That is one post entry, hence the 1 here,
        // followed by true for history.
        assertEquals(List.of("https://portal.example/gift?a=send 1 true"), host.posts);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void eventRaisedInASheetReachesTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BrowserBottomSheetFragment sheet = BrowserBottomSheetFragment.newInstance(new app.menu.BottomSheet(null, "<p>Gift</p>", "get",
                List.of(), null, "get", "1", 0));
        sheet.show(host.getSupportFragmentManager(), "dialog");
        idle();
        // The sheet registers WebAppBridge on its WebView under "galaBrowser"; calling it directly
        // plays the part of the page's script.
        WebAppBridge bridge = (WebAppBridge) shadowOf((android.webkit.WebView) sheet.requireView().findViewById(R.id.bottom_sheet_webview))
                .getJavascriptInterface("galaBrowser");
        bridge.reportEvent("{\"name\":\"gift_seen\"}");
        // The event's name reaches the host through the page view's onEvent.
        assertEquals(List.of("event gift_seen"), host.posts);
    }

    @Test
    public void offerShowsItsPageAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Built from the host's providers, with the converter passing KTML through the sanitizer.
        SimpleOfferDialog offer = new SimpleOfferDialog(host, host.getLayoutInflater(), host.provideKtmlRepository(),
                new DefaultKtmlConverter(host.provideKtmlSource(), HtmlSanitizer.INSTANCE::sanitizeHtml),
                host.provideStorageRepository(), host.provideWebFilesRepository(), new DefaultPageView());
        offer.showDialog("<p>50% more crystals</p>", "Offer");
        idle();
        // The offer shows a plain Dialog rather than a fragment, so it is found through
        // ShadowDialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Offer", ((TextView) shown.findViewById(R.id.dialog_title_text)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) shown.findViewById(R.id.wv_browser)).getLastLoadDataWithBaseURL().data.contains("50% more crystals"));

        shown.findViewById(R.id.dialog_confirm_cancel).performClick();
        idle();
        assertFalse(shown.isShowing());
    }
}
