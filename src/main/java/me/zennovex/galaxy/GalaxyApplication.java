/*
 * Process-wide Application that sets up analytics, Facebook, Yandex Metrica, Glide and the app
 * language when it is created. It also serves as a lazily built set of network, storage and web
 * services. Each getter builds its object on first call and caches it in a field, without locking.
 * Getters call one another: the data manager, for example, pulls in the HTTP client, app info and
 * settings. onCreate and onConfigurationChanged resolve the language the same way, and later steps
 * rely on the preferences and language sets that onCreate fills. As a Signer it signs JSON
 * parameters with a replaceable ParamSigner, and shutdown releases what was built.
 */
package me.zennovex.galaxy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Pair;

import app.chat3.AndroidVersionResolver;
import app.chat3.AppPrefs;
import app.chat3.NullSafeStringComparator;
import app.chat3.PlayServicesChecker;
import app.data.AppDatabase;
import app.data.AppUser;
import com.facebook.applinks.AppLinkData;
import app.deps.DefaultModule;
import app.deps.Dependencies;
import app.deps.DependenciesBuilder;
import app.device.DeviceInfoProvider;
import app.device.DeviceState;
import app.device.RequestBuilder;
import app.diskcache.DiskCache;
import app.diskcache.DiskExtraStorage;
import app.diskcache.DiskStringStorage;
import app.init.AppInitializer;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.buffers.LruCache;
import app.memory.MemoryCache;
import app.menu.Signer;
import app.network.DefaultParamSigner;
import app.network.DeviceIdProvider;
import app.network.DynamicPartSource;
import app.network.LoginResponse;
import app.network.NetworkClient;
import app.network.ParamSigner;
import app.network.SchemeFallbackExecutor;
import app.network.StaticPart;
import app.parts.CombinedParts;
import app.prefs.PreferencesExtraStorage;
import app.prefs.PreferencesStringStorage;
import app.referrer.ReferrerListener;
import app.storage.Storage;
import app.storage.StorageRepository;
import app.webcache.AssetWebCache;
import app.webclient.WebFilesClient;
import app.webfiles.CachedWebFilesRepository;
import app.webfiles.WebFilesRepository;
import app.webview.DefaultKtmlConverter;
import app.webview.KtmlConverter;
import app.webview.PageLoader;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.util.GalaxyGlideModule;

import net.rentarex.AsyncHttpRequester;

import org.json.JSONException;
import org.json.JSONObject;

import scheme.cache.SharedPrefsSchemeCache;
import users.AppUserSource;

public class GalaxyApplication extends Application implements Signer {

    /**
     * Language codes shown as Russian. esLikeLanguages likewise folds "ca" into Spanish. Both
     * arrays become the HashSets below in onCreate.
     */
    public static final String[] ruLikeLanguages = {"uk", "kk", "az", "hy", "tg", "tk", "uz", "tt", "ky", "be"};
    public static final String[] esLikeLanguages = {"ca"};
    public HashSet ruLanguages;
    public HashSet esLanguages;
    private String localeTag;
    private FirebaseAnalytics analytics;
    private DeviceInfoProvider appSettings;
    private NetworkClient dataManager = null;
    private CachedWebFilesRepository adManager = null;
    /**
     * Starts empty and is read by DeviceInfoSource.getPendingLink.
     */
    String pendingLink = "";
    private ParamSigner signer;
    private String referrer;
    private ReferrerListener deeplinkListener;

    /**
     * Also hands the signer to the data manager, which builds the whole network chain if it does
     * not exist yet.
     */
    public final void setSigner(ParamSigner signer) {
        this.signer = signer;
        getDataManager().setAuth(signer);
    }

    public final void setDeeplinkListener(ReferrerListener deeplinkListener) {
        this.deeplinkListener = deeplinkListener;
    }

    private LruCache cacheTracker;
    private MemoryCache memoryCache;

    private SharedPreferences preferences;

    private Locale locale;
    private String language;

    private KtmlSource networkClient;
    private DefaultKtmlConverter requestManager;
    private StaticPart appInfo;
    private StorageRepository cacheManager;
    private DeviceInfoSource sessionTracker;
    private DeviceIdProvider deviceInfoProvider;

    private AsyncHttpRequester syncManager;
    AppPrefs deviceInfo;
    private final Dependencies dependencies;


    /**
     * The default signer holds until setSigner is called. The dependency container is built here,
     * before onCreate, so getDependencies never returns null.
     */
    public GalaxyApplication(){
        this.signer = DefaultParamSigner.INSTANCE;
        this.referrer = null;
        this.deeplinkListener = null;

        DependenciesBuilder builder = new DependenciesBuilder();
        builder.add(new DefaultModule());
        this.dependencies = builder.build();
    }

    /**
     * Wraps the shared data manager, so requests made through it go through the same
     * NetworkClient.
     */
    public final PageLoader getSyncManager() {
        if (this.syncManager == null) {
            AsyncHttpRequester syncManager = new AsyncHttpRequester(this.getDataManager());
            this.syncManager = syncManager;
        }

        return this.syncManager;
    }

    /**
     * Builds a two-level store on first call. Strings and extras go to disk caches named "stash"
     * and "extra" under the app's cache directory. In front of them sits a memory cache plus an
     * LRU cache of size 3, which clearCaches empties.
     */
    public final StorageRepository getCacheManager() {
        if (this.cacheManager == null) {
            this.memoryCache = new MemoryCache();
            this.cacheTracker = new LruCache(3);
            Storage primaryStorage;
            Storage sharedStorage;

            try {
                String cacheDir = this.getCacheDir().getAbsolutePath() + File.separator;
                File stashFile = new File(cacheDir + "stash");
                DiskCache stashCache = DiskCache.open(stashFile, 1);
                primaryStorage = new DiskStringStorage(stashCache);

                File extraFile = new File(cacheDir + "extra");
                DiskCache extraCache = DiskCache.open(extraFile, 2);
                sharedStorage = new DiskExtraStorage(extraCache);
            } catch (IOException exception) {
                primaryStorage = new PreferencesStringStorage(this
                        .getApplicationContext());
                sharedStorage = new PreferencesExtraStorage(this.getApplicationContext());
            }

            this.cacheManager = new StorageRepository(new Pair(primaryStorage,
                    sharedStorage), new Pair(this.memoryCache, this.cacheTracker));
        }

        return this.cacheManager;
    }

    /**
     * The provider and AppPrefs are created together because DeviceInfoSource reads deviceInfo
     * through the provider. Creating one without the other would leave deviceInfo null.
     */
    public final DeviceInfoSource getDeviceInfo() {
        if (this.sessionTracker == null) {
            StaticPart appInfo = this.getAppInfo();
            if (this.deviceInfoProvider == null) {
                this.deviceInfo = new AppPrefs(this);
                this.deviceInfoProvider = new AppInfoProvider(this);
            }

            DeviceIdProvider infoProvider = this.deviceInfoProvider;
            this.sessionTracker = new DeviceInfoSource(appInfo, infoProvider);
        }

        return this.sessionTracker;
    }

    public final KtmlSource getHttpClient() {
        if (this.networkClient == null) {
            this.networkClient = new KtmlSource(new SharedPrefsSchemeCache(this), new CombinedParts(this.getAppInfo(), this.getAppSettings()), KtmlDefaults.DEFAULT);
        }

        return this.networkClient;
    }

    /**
     * Built once from the device model, the resolved OS version, the current DeviceState language
     * and the operator name. A later language change does not update it.
     */
    public final StaticPart getAppInfo() {
        if (this.appInfo == null) {
            String sOperatorName = DeviceState.getInstance().getOperatorName();
            String sOsVersion = AndroidVersionResolver.resolveVersion(Build.VERSION.SDK_INT, Build.VERSION.RELEASE);

            this.appInfo = new StaticPart(String.valueOf(433), Build.MODEL, sOsVersion, DeviceState.getInstance().getLanguage2(), sOperatorName);
        }

        return this.appInfo;
    }

    /**
     * Uses the same HTTP client, app info and settings objects as the other getters, so all of
     * them share one instance each.
     */
    public final NetworkClient getDataManager() {
        if (this.dataManager == null) {
            this.dataManager = new NetworkClient(this.getHttpClient(), DeviceState.getInstance().getPrimaryCache(), this.getAppInfo(), this.getAppSettings());
        }

        return this.dataManager;
    }

    /**
     * Returns null until onCreate has run.
     */
    public final FirebaseAnalytics getAnalytics() {
        return this.analytics;
    }

    public final DynamicPartSource getAppSettings() {
        if (this.appSettings == null) {
            this.appSettings = new DeviceInfoProvider();
        }

        return this.appSettings;
    }

    /**
     * The client gets the shared HTTP client twice, once directly and once inside a
     * SchemeFallbackExecutor. Results are cached through an AssetWebCache. shutdown releases the
     * repository.
     */
    public final WebFilesRepository getAdManager() {
        if (this.adManager == null) {
            WebFilesClient client = new WebFilesClient(this.getHttpClient(), new SchemeFallbackExecutor(this.getHttpClient(), DeviceState.getInstance().getPrimaryCache(), this.getAppInfo(), this.getAppSettings()), this.getAppInfo(), this.getAppSettings());
            CachedWebFilesRepository bannerManager = new CachedWebFilesRepository(client, new AssetWebCache(this.getApplicationContext()));
            this.adManager = bannerManager;
        }

        return this.adManager;
    }

    public final KtmlConverter getRequestManager() {
        if (this.requestManager == null) {
            DefaultKtmlConverter requestManager = new DefaultKtmlConverter(this.getHttpClient(), new RequestBuilder());
            this.requestManager = requestManager;
        }

        return this.requestManager;
    }

    /**
     * Only the in-memory levels are cleared, and only if getCacheManager has built them. Disk and
     * preference storage keep their contents.
     */
    public final void clearCaches() {
        if (this.cacheTracker != null) {
            this.cacheTracker.evictAll();
        }

        if (this.memoryCache != null) {
            this.memoryCache.clear();
        }

    }

    /**
     * Repeats the language resolution from onCreate for the new configuration, and also passes the
     * result to DeviceState.setLanguage. It relies on preferences and the language sets from
     * onCreate.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale systemLocale = Locale.getDefault();
        // Read before Locale.setDefault below, so the tag reflects the default in effect when the
        // change arrived.
        this.localeTag = systemLocale.toString();
        // The saved "lang" preference wins. Only the value "default", which is also used when
        // nothing is saved, falls back to the configuration's first locale.
        this.language = this.preferences.getString("lang", "default");
        if (this.language.equals("default")) {
            if (Build.VERSION.SDK_INT < 24) {
                this.language = newConfig.locale.getLanguage();
            } else {
                this.language = newConfig.getLocales().get(0).getLanguage();
            }
        }

        // Folding happens before the whitelist check, so "uk" becomes "ru" and "ca" becomes "es"
        // instead of "en".
        if (this.ruLanguages.contains(this.language)) {
            this.language = "ru";
        } else if (this.esLanguages.contains(this.language)) {
            this.language = "es";
        }

        // Anything outside es, pt, ru and en becomes en. For example, "de" becomes "en" while "pt"
        // stays.
        if (!this.language.equals("es") && !this.language.equals("pt") && !this.language.equals("ru") && !this.language.equals("en")) {
            this.language = "en";
        }

        this.locale = new Locale(this.language);
        Locale.setDefault(this.locale);
        Configuration config = new Configuration(newConfig);
        // The copy forces a font scale of 1.0, so the user's system font size does not affect the
        // app's resources.
        config.fontScale = 1.0F;
        if (Build.VERSION.SDK_INT < 24) {
            config.locale = this.locale;
        } else {
            config.setLocales(new LocaleList(new Locale[]{this.locale}));
        }

        // Set before the resources are updated. DeviceState gets the context only after the update
        // below.
        DeviceState.getInstance().setLanguage(this.language);
        this.getBaseContext().getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        DeviceState.getInstance().setContext(this.getApplicationContext());
    }

    /**
     * Order matters here. Firebase is initialized before its analytics instance is requested. The
     * language sets and preferences are ready before the language is resolved. The Facebook SDK is
     * initialized before deferred app links are fetched.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // onConfigurationChanged also uses these sets, so they must exist before any configuration
        // change is handled.
        this.ruLanguages = new HashSet(Arrays.asList(ruLikeLanguages));
        this.esLanguages = new HashSet(Arrays.asList(esLikeLanguages));
        Locale systemLocale = Locale.getDefault();
        this.localeTag = systemLocale.toString();
        // Kept in a field because onConfigurationChanged reads "lang" from it again.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.language = this.preferences.getString("lang", "default");
        // On API levels below 24 the single locale field is read. From 24 the first entry of the
        // locale list is used.
        if (this.language.equals("default")) {
            if (Build.VERSION.SDK_INT < 24) {
                this.language = this.getResources().getConfiguration().locale.getLanguage();
            } else {
                this.language = this.getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
        }

        if (this.ruLanguages.contains(this.language)) {
            this.language = "ru";
        } else if (this.esLanguages.contains(this.language)) {
            this.language = "es";
        }

        // Same whitelist as in onConfigurationChanged. Unsupported languages fall back to "en".
        if (!this.language.equals("es") && !this.language.equals("pt") && !this.language.equals("ru") && !this.language.equals("en")) {
            this.language = "en";
        }

        this.locale = new Locale(this.language);
        Locale.setDefault(this.locale);
        // A copy of the current configuration, changed only in font scale and locale, so every
        // other setting is kept.
        Configuration config = new Configuration(this.getResources().getConfiguration());
        config.fontScale = 1.0F;
        if (Build.VERSION.SDK_INT < 24) {
            config.locale = this.locale;
        } else {
            config.setLocales(new LocaleList(new Locale[]{this.locale}));
        }

        // Updating the base context's resources makes the chosen locale and font scale apply to
        // resources loaded afterwards.
        this.getBaseContext().getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        DeviceState.getInstance().setContext(this.getApplicationContext());
        Context context = this.getApplicationContext();
        FacebookSdk.sdkInitialize(context);
        AppInitializer.init(this);
        // The result comes later on DeeplinkListener, which saves the first link and reports it.
        AppLinkData.fetchDeferredAppLinkData(this, new DeeplinkListener(this));
        // The API key comes from a string resource. Crash reporting is turned off, and activity
        // tracking is enabled for this Application.
        YandexMetricaConfig mb = YandexMetricaConfig.newConfigBuilder(this.getString(R.string.appmetrica_api_key)).withCrashReporting(false).build();
        YandexMetrica.activate(this.getApplicationContext(), mb);
        YandexMetrica.enableActivityAutoTracking(this);
        // Glide's generated module is absent, so the app's module registers its picture loader here.
        Glide glide = Glide.get(this);
        new GalaxyGlideModule().registerComponents(this, glide, glide.getRegistry());
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Keys go into a TreeMap, so the signer gets them in comparator order whatever their order in
     * the JSON. getString turns non-string values into their text form. If the JSON cannot be
     * parsed, the pairs read so far are still signed: an empty map for unparseable input such as
     * "abc".
     */
    @Override
    public final String getSign(String params) throws IOException {
        ParamSigner s = this.signer;
        TreeMap treeMap = new TreeMap(new NullSafeStringComparator());

        try {
            JSONObject exception = new JSONObject(params);
            Iterator keys = exception.keys();

            while (keys.hasNext()) {
                String k = (String) keys.next();
                String v = exception.getString(k);
                treeMap.put(k, v);
            }
        } catch (JSONException ignored) {
        }

        return s.sign(treeMap);
    }

    public final String getLocaleTag() {
        return this.localeTag;
    }

    public final void setPendingLink(String pendingLink) {
        this.pendingLink = pendingLink;
    }

    /**
     * Only a listener already set gets the referrer. A listener set later is not told about
     * earlier values.
     */
    public final void setReferrer(String referrer) {
        this.referrer = referrer;
        if (this.deeplinkListener != null) {
            this.deeplinkListener.onReferrer(referrer);
        }

    }

    public final String getReferrer() {
        return this.referrer;
    }

    private String advertisingId;
    private String pushToken;
    private LoginResponse login;

    /** A login is about to use the chat endpoint of the scheme: fetch the scheme again. */
    public final void onLoginStart() {
        getDataManager().refreshSchemes();
    }

    public final void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    /** The Firebase messaging token, kept for the chat login. */
    public final void setPushToken(String token) {
        this.pushToken = token;
    }

    public final String getPushToken() {
        return this.pushToken;
    }

    /** The account a login answered with (a recovery code's): saved, so the login screen lists it. */
    public final void applyLogin(LoginResponse login) {
        // The login is stored first, so getLogin returns it even while the save below is still
        // running.
        this.login = login;
        // The numeric user ID is turned into text for AppUser. The fourth field is left null.
        AppUser user = new AppUser(String.valueOf(login.getUserId()), login.getNick(), login.getPassword(), null);
        // Runs on the RxJava IO scheduler and returns at once. subscribe() has no error callback,
        // so a failure goes to the RxJavaPlugins error handler.
        new SingleCreate<Object>(new PlayServicesChecker(new AppDatabase(this), new AppUserSource(user)))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    public final LoginResponse getLogin() {
        return this.login;
    }

    public final GalaxyApplication getTracker() {
        return this;
    }

    /** Reports an event from the chat service to Firebase Analytics; params is a JSON object. */
    public final void log(String name, String params) {
        // Every value is put in as a string. Malformed JSON keeps the pairs read so far, or none
        // if parsing fails, and the event is still logged.
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(params);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String k = (String) keys.next();
                bundle.putString(k, json.getString(k));
            }
        } catch (JSONException ignored) {
        }
        // Skipped before onCreate has set the analytics instance.
        if (this.analytics != null) {
            this.analytics.logEvent(name, bundle);
        }
    }

    public final Dependencies getDependencies() {
        return this.dependencies;
    }

    /**
     * The ad repository is released only if it was ever built. Disposing the dependencies and
     * clearing the memory caches always run afterwards.
     */
    public final void shutdown() {
        if (this.adManager != null) {
            this.adManager.release();
        }

        this.dependencies.dispose();
        this.clearCaches();
    }
}
