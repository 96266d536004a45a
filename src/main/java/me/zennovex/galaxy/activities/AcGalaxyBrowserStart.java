/*
 * Hosts the registration or help page in a web view for a visitor with no signed-in user, and
 * drives it through a BrowserPresenter built in onCreate. The activity also acts as the provider
 * for the presenter and its helpers, handing out the repositories, headers and device info it
 * reads from GalaxyApplication. registerUser reports a new account to analytics and stores it
 * through a background single whose result goes to JoinPlanetCallback. Back navigation and the
 * presenter's exit callback both return to AcGalaxyLogin. On a first launch the activity also
 * reads the install referrer, and each resume either starts AdvertisingIdTask2 or sets the
 * advertising id to "E_1".
 */
package me.zennovex.galaxy.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;

import app.link.AppComponentProvider;
import com.facebook.appevents.AppEventsLogger;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import users.AppUserSource;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.DeviceInfoSource;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.views.GalaxyWebView;
import app.referrer.ReferrerTracker;
import app.menu.NoSignedUser;
import bridge.CustomFormatFunction;
import bridge.DefaultFormatFunction;
import bridge.ResetFunction;
import app.chat3.AppPrefs;
import app.chat3.PlayServicesChecker;
import app.data.AppDatabase;
import app.data.AppUser;
import app.device.DeviceState;
import app.menu.Signer;
import app.menu.Tips;
import app.menu.TipsProvider;
import app.network.DynamicPartSource;
import app.network.NetworkClient;
import app.network.RequestHeaderProvider;
import app.network.StaticPart;
import app.tips.NoTipsView;
import app.tips.TipsBrowserLoader;
import app.webpage.BrowserCssAsset;
import app.webpage.BrowserJsAsset;
import app.webpage.ClientSettings;
import app.webpage.RegPageRenderer;
import app.webpage.RequestParamsBuilder;
import app.webview.DefaultPageView;
import app.webview.GalaxyProvider;
import app.webview.InteractorProvider;
import app.webview.PageRenderer;
import app.webview.NavigationBase;
import app.webview.PageLoader;
import app.webview.PageView;
import app.webview.PostOpenerBase;
import app.webview.ViewProvider;
import app.webfiles.WebFilesRepository;
import browser.ui.BrowserPresenter;
import browser.ui.PageTextProvider;
import browser.ui.SimpleOfferDialog;
import browser.ui.VisibilityListener;
import kotlin.Unit;
import app.page.ImagePicker;
import app.storage.StorageRepository;
import net.rentarex.AlternateHttpRequester;
import app.ktml.KtmlSource;
import kotlin.jvm.functions.Function1;

public class AcGalaxyBrowserStart extends AppCompatActivity implements
        AppComponentProvider, VisibilityListener, ViewProvider,
        RequestHeaderProvider, GalaxyProvider, InteractorProvider,
        TipsProvider, InstallReferrerStateListener {

    /**
     * Container whose global layout events go to BrowserStartLayoutListener, registered in
     * onCreate.
     */
    View browserContainer;

    private TipsBrowserLoader browserView;

    /**
     * Renderer for the registration page; onCreate binds the presenter's PageRenderer to its
     * render method.
     */
    private RegPageRenderer startState;

    private AppPrefs sessionInfo;

    /**
     * Built in onCreate around the application's NetworkClient, and shared by the presenter, the
     * offer dialog and getCache.
     */
    private AlternateHttpRequester cacheStore;

    BrowserPresenter browserPresenter;

    private GalaxyWebView webView;

    /**
     * Created only when no "referrer_string" is saved in the default preferences, so it stays null
     * otherwise.
     */
    private InstallReferrerClient referrerClient;

    @Override
    public final void onDestroy() {
        // Stops the presenter's session before teardown; browserPresenter is assigned in onCreate,
        // so this relies on onCreate having run.
        browserPresenter.stopSession();
        super.onDestroy();
    }

    /**
     * Read through getAdvertisingId; onResume sets it to "E_1" when Play services are unavailable,
     * and it is null until something assigns it.
     */
    String referrer = null;

    /**
     * One-shot callback consumed by onFolded.
     */
    Function1 pendingCallback;

    /**
     * Shows an offer dialog for the given string, built from the activity's request helper,
     * managers and navigation host, and does nothing once the activity is destroyed. The cast
     * requires navigationHost to be a DefaultPageView.
     */
    public static void loadUrl(AcGalaxyBrowserStart activity, String s) {
        if (!activity.isDestroyed()) {
            new SimpleOfferDialog(activity, activity.getLayoutInflater(),
                    activity.cacheStore,
                    ((GalaxyApplication) activity.getApplication()).getRequestManager(),
                    activity.getClientInfo(),
                    ((GalaxyApplication) activity.getApplication()).getAdManager(), (DefaultPageView) activity.navigationHost)
                    .showDialog(s, "");
        }
    }

    /**
     * An "action" extra equal to "help" opens the help menu page; anything else, including no
     * extra, opens the registration page, because equals is called on the literal and a null extra
     * simply fails it.
     */
    static void openStartPage(AcGalaxyBrowserStart activity) {
        if ("help".equals(activity.getIntent().getStringExtra("action"))) {
            activity.browserPresenter.navigateWithHistory("https://www.starchat.example/services/?a=mainmenu_help", false);
        } else {
            activity.browserPresenter.navigateWithHistory("https://www.starchat.example/services/?a=user_reg", false);
        }
    }

    public static final int DEFAULT_MODE = 0;

    PageView navigationHost;

    public AcGalaxyBrowserStart() {
        super();

        // Created in the constructor so it already exists when onCreate passes it to the presenter
        // and when getPageView is called.
        navigationHost = new BrowserStartActionHandler(this);
    }

    /**
     * Each provide method below delegates to the matching getter, which returns whatever its body
     * fetches from the application (here the ad manager). The application is cast on every call,
     * so it must be a GalaxyApplication.
     */
    public final WebFilesRepository getStorage() {
        return ((GalaxyApplication) getApplication()).getAdManager();
    }

    @Override
    public final DynamicPartSource getDynamicHeaders() {
        return ((GalaxyApplication) getApplication()).getAppSettings();
    }

    public final PageLoader getCache() {
        return cacheStore;
    }

    @Override
    public final Tips getTips() {
        return null;
    }

    public final KtmlSource getNetwork() {
        return ((GalaxyApplication) getApplication()).getHttpClient();
    }

    public final StorageRepository getClientInfo() {
        return ((GalaxyApplication) getApplication()).getCacheManager();
    }

    @Override
    public final PageLoader provideKtmlRepository() {
        return getCache();
    }

    @Override
    public final KtmlSource provideKtmlSource() {
        return getNetwork();
    }

    @Override
    public final StorageRepository provideStorageRepository() {
        return getClientInfo();
    }

    @Override
    public final WebFilesRepository provideWebFilesRepository() {
        return getStorage();
    }

    @Override
    public final TipsProvider provideTipsProvider() {
        // Hands back this activity through getHostRef, so tips come from getTips, which returns
        // null.
        return getHostRef();
    }

    /**
     * Returns the referrer field, so the value is "E_1" without Play services and null until
     * otherwise set.
     */
    public final String getAdvertisingId() {
        return referrer;
    }

    /**
     * The Yandex event is sent and flushed on every call, while the Facebook and Firebase sign-up
     * events fire only once per install, guarded by the "ppewd9" key. After that the user is saved
     * in the background and JoinPlanetCallback receives the result.
     */
    public final void registerUser(String password, String id, String level) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("orig_part", sessionInfo.getPartner());
        params.put("user_id", id);

        YandexMetrica.reportEvent("new_user_reg", params);
        // Flushes the buffer so the event goes out without waiting for the library's batching.
        YandexMetrica.sendEventsBuffer();

        SharedPreferences sharedPrefs = getSharedPreferences("me.zennovex.galaxy.adjust_specific", Context.MODE_PRIVATE);
        // The first registration writes the marker and the first join time; any later registration
        // finds the key and skips both sign-up events below.
        if (!sharedPrefs.contains("ppewd9")) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("ppewd9", true);
            editor.putLong("first_join", System.currentTimeMillis());
            // commit writes synchronously, so the marker is stored before the events are logged.
            editor.commit();

            AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);

            Bundle eventParameters = new Bundle();

            eventParameters.putString("orig_part", sessionInfo.getPartner());
            eventParameters.putString("user_id", id);
            eventParameters.putString("fb_registration_method", "in_app");

            facebookLogger.logEvent("fb_mobile_complete_registration", eventParameters);

            Bundle firebaseSignup = new Bundle();

            firebaseSignup.putString("orig_part", sessionInfo.getPartner());
            firebaseSignup.putString("user_id", id);
            firebaseSignup.putString("fb_registration_method", "in_app");

            ((GalaxyApplication) getApplication()).getAnalytics().logEvent("sign_up", firebaseSignup);
        }

        AppUser user = new AppUser(id, password, level, null);
        PlayServicesChecker action = new PlayServicesChecker(new AppDatabase(this), new AppUserSource(user));
        // The store runs on the io scheduler, and its result is observed on DeviceState's fallback
        // scheduler and passed to JoinPlanetCallback.
        new SingleCreate<Object>(action).subscribeOn(Schedulers.io())
                .observeOn(DeviceState.getInstance().getFallbackCache())
                .subscribe(new JoinPlanetCallback(this));
    }

    public final NavigationBase getInteractor() {
        return browserPresenter.getKtmlLoader();
    }

    @Override
    public final PageView getPageView() {
        return navigationHost;
    }

    public final PostOpenerBase getPostInteractor() {
        return browserPresenter.getKtmlSaver();
    }

    public final TipsProvider getHostRef() {
        return this;
    }

    @Override
    public final StaticPart getStaticHeaders() {
        return ((GalaxyApplication) getApplication()).getAppInfo();
    }

    @Override
    public final void onFolded(boolean opened) {
        // Runs the callback at most once; clearing it means later fold events are ignored until a
        // new callback is stored.
        if (pendingCallback != null) {
            pendingCallback.invoke(opened);

            pendingCallback = null;
        }
    }

    @Override
    public final DeviceInfoSource getGalaxy() {
        return ((GalaxyApplication) getApplication()).getDeviceInfo();
    }

    @Override
    public final void onBackPressed() {
        // Back never pops to an earlier screen here; it always goes through goToLogin.
        goToLogin();
    }

    final void goToLogin() {
        Intent loginIntent = new Intent(this, AcGalaxyLogin.class);

        // With "afterExit" true, AcGalaxyLogin turns auto-login off and does not route back here
        // even when no accounts are stored.
        loginIntent.putExtra("afterExit", true);

        startActivity(loginIntent);

        // Finishing this activity means that pressing back on the login screen does not return
        // here.
        finish();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_galaxy_register);

        sessionInfo = new AppPrefs(this);
        Integer.parseInt(sessionInfo.getClientVersion());

        NetworkClient apiClient = ((GalaxyApplication) getApplication()).getDataManager();

        cacheStore = new AlternateHttpRequester(apiClient);

        DeviceState deviceState = DeviceState.getInstance();

        int o = getResources().getConfiguration().orientation;

        // Any orientation other than portrait, including undefined, is reported as "landscape".
        String orientation = o == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";

        // Records the action bar height with the orientation string in the shared DeviceState
        // singleton.
        deviceState.setCarrier(DeviceState.actionBarHeight(this), orientation);

        webView = findViewById(R.id.wv_browser);

        browserView = new TipsBrowserLoader(webView, findViewById(R.id.browser_loader), NoTipsView.INSTANCE, (TextView) findViewById(R.id.browser_tips_title), (TextView) findViewById(R.id.browser_tips_text));

        StaticPart staticHeaders = getStaticHeaders();
        DynamicPartSource dynamicHeaders = getDynamicHeaders();

        // Requests from this screen carry no signed-in user: NoSignedUser is combined with the
        // application's static and dynamic headers.
        RequestParamsBuilder paramsBuilder = new RequestParamsBuilder(NoSignedUser.INSTANCE, staticHeaders, dynamicHeaders);

        ClientSettings info = new ClientSettings(this);
        String browserScriptUrl = new BrowserJsAsset(this).getCachedPath();
        String browserStyleUrl = new BrowserCssAsset(this).getCachedPath();

        RegPageRenderer pageRenderer = new RegPageRenderer(paramsBuilder, info, browserScriptUrl, browserStyleUrl);

        startState = pageRenderer;

        DefaultFormatFunction formatFunction = new DefaultFormatFunction(pageRenderer, 1);

        CustomFormatFunction convert = new CustomFormatFunction(1, pageRenderer);

        ResetFunction resetFunction = new ResetFunction(this, 1);

        PageTextProvider stateHost = new PageTextProvider(formatFunction, convert, resetFunction);

        // The method reference binds to the renderer held in startState at this moment, so
        // reassigning startState later would not change what the presenter renders.
        PageRenderer converter = startState::render;

        // The null arguments leave those presenter collaborators unset for this screen; the exit
        // lambda opens the login screen and returns Unit because the parameter is a Kotlin
        // function type.
        browserPresenter = new BrowserPresenter(webView, browserView, null, null, stateHost, cacheStore, ((GalaxyApplication) getApplication()).getRequestManager(), getClientInfo(), converter, ((GalaxyApplication) getApplication()).getDeviceInfo(), null, () -> {

            goToLogin();

            return Unit.INSTANCE;
        }, navigationHost, (Signer) getApplication(), ((GalaxyApplication) getApplication()).getAdManager(), null, null);

        // The page's photo upload (pickphoto / photo links): the picked file is posted to the page's href.
        browserPresenter.setImagePicker(new ImagePicker(this, code -> Unit.INSTANCE, (url, parts) -> {
            browserPresenter.postForm(url, parts, true);
            return Unit.INSTANCE;
        }));

        browserContainer = findViewById(R.id.browser_container);

        ViewTreeObserver observerVt = browserContainer.getViewTreeObserver();

        observerVt.addOnGlobalLayoutListener(new BrowserStartLayoutListener(this));

        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.sp_main_cache), MODE_PRIVATE);

        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();

        // This flag stops AcGalaxyLogin.routeAfterStart from sending the user back here once this
        // screen has been opened, even when no account is stored.
        sharedEditor.putBoolean(getString(R.string.show_old_recovery_code), true);
        sharedEditor.apply();

        // Once a referrer string is saved, the install referrer service is not contacted again.
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("referrer_string")) {
            return;
        }

        // Create and connect InstallReferrer client
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The result arrives in onInstallReferrerSetupFinished, with this activity as the
        // listener.
        referrerClient.startConnection(this);
    }

    @Override
    public final void onInstallReferrerSetupFinished(int i) {
        // A code of 0 is InstallReferrerResponse.OK and any other code is ignored; a
        // RemoteException while reading the details is swallowed, leaving the referrer
        // unprocessed.
        if (i == 0) {
            try {
                final ReferrerDetails details =
                        referrerClient.getInstallReferrer();

                // This local shadows the referrer field, so the value goes only to ReferrerTracker
                // and getAdvertisingId never sees it.
                final String referrer =
                        details.getInstallReferrer();
                final long referrerClickTime =
                        details.getReferrerClickTimestampSeconds();
                final long appInstallTime =
                        details.getInstallBeginTimestampSeconds();
                final boolean instantExperienceLaunched =
                        details.getGooglePlayInstantParam();

                ReferrerTracker presenter = new ReferrerTracker(this);

                presenter.handleReferrer(referrer);

                referrerClient.endConnection();
            } catch (RemoteException e) {

            }
        }
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the presenter's image picker; this needs onCreate to have
        // installed the picker.
        browserPresenter.getImagePicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results likewise go to the image picker.
        browserPresenter.getImagePicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 12451000 is the minimum required Play services version
        boolean isPlayServices = (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this, 12451000) == 0);

        if (isPlayServices)
            new AdvertisingIdTask2(this).execute(null, null, null);
        else
            referrer = "E_1";
    }
}
