/*
 * Drives a bottom sheet holding a web view that loads a per-request page with the user's
 * credentials appended. The constructor takes optional collaborators from whichever provider
 * interfaces the context implements, sets the sheet to start hidden, and wires a BrowserPresenter
 * around the web view. open stores a request and credentials, then applyState acts on the integer
 * state field: state 1 shows the sheet collapsed with the web view invisible, while states 2 and 3
 * load the built URL for a stored "get" request. updateUser and the hide methods adjust a panel
 * that is already open.
 */
package ui.planet;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.webview.DefaultKtmlConverter;
import app.webview.InteractorProvider;
import app.webview.PageLoader;
import app.webview.PageView;
import app.webview.ViewProvider;
import app.webpage.BrowserCssAsset;
import app.webpage.BrowserJsAsset;
import app.webpage.ClientSettings;
import app.webpage.MinimalPageRenderer;
import app.webpage.RequestParamsBuilder;
import app.network.DynamicPartSource;
import app.network.RequestHeaderProvider;
import app.network.StaticPart;
import app.chat3.AppPrefs;
import app.device.RequestBuilder;
import app.link.AppComponentProvider;
import app.webfiles.WebFilesRepository;
import app.storage.StorageRepository;
import app.tips.WebViewLoader;
import app.menu.BottomSheet;
import app.menu.CredentialProvider;
import app.menu.Signer;
import app.menu.TipsProvider;
import browser.ui.BrowserPresenter;
import browser.ui.NotifyingKtmlRepository;
import galaxy.planet.bridge.PlanetIntCallback;
import galaxy.planet.bridge.TargetAction;
import kotlin.Unit;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.DeviceInfoSource;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.views.GalaxyWebView;

/**
 * Bottom sheet that shows a mini info page in a web view.
 */
public final class MiniInfoPanel {

    BottomSheetBehavior sheetBehavior;
    private InteractorProvider navHost = null;
    /**
     * Read by applyState; 1 is the initial value and the one in which the sheet is shown
     * collapsed, and isActive reports every other value as active.
     */
    int state = 1;

    View root;

    /** Collaborators supplied by the host context. */
    private PageLoader sessionStore;
    private DefaultKtmlConverter dataSource;
    private StorageRepository prefs;
    private WebFilesRepository messageSource;
    private TipsProvider accountStore;
    private DeviceInfoSource appComponent;
    private DynamicPartSource settings;
    private StaticPart userDataSource;
    private CredentialProvider callbackHost;
    PageView extraHost;

    GalaxyWebView webView;
    private BrowserPresenter webController;
    MinimalPageRenderer presenter;

    /**
     * Raw request values kept from open; buildUrl is rerun on requestUrl each time, so the stored
     * URL itself never gains the appended parameters.
     */
    private String requestUrl;
    private String requestMethod;
    String requestData;
    /**
     * Credentials from open; only currentUser is replaced later, by updateUser.
     */
    private int userId;
    private String password;
    private int currentUser;
    public MiniInfoPanel(Context context, View root, PlanetIntCallback host) {
        new AppPrefs(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.root = root;
        root.setOnClickListener(new TaggedClickListener(0, this));


        // Each collaborator group comes only from a provider interface the context implements; a
        // context lacking one leaves those fields null, and they reach MinimalPageRenderer and
        // BrowserPresenter as null.
        if (context instanceof AppComponentProvider) {
            AppComponentProvider provider = (AppComponentProvider) context;
            this.sessionStore = provider.provideKtmlRepository();
            this.dataSource = new DefaultKtmlConverter(provider.provideKtmlSource(), new RequestBuilder());
            this.prefs = provider.provideStorageRepository();
            this.messageSource = provider.provideWebFilesRepository();
            this.accountStore = provider.provideTipsProvider();
        }

        if (context instanceof InteractorProvider) {
            this.navHost = (InteractorProvider) context;
        }

        if (context instanceof RequestHeaderProvider) {
            RequestHeaderProvider headerProvider = (RequestHeaderProvider) context;
            this.userDataSource = headerProvider.getStaticHeaders();
            this.settings = headerProvider.getDynamicHeaders();
        }

        if (context instanceof CredentialProvider) {
            this.callbackHost = (CredentialProvider) context;
        }

        // Built before the web controller because BrowserPresenter takes it as an argument; its
        // parameter builder gets the credential and header sources, which may be null.
        this.presenter = new MinimalPageRenderer(
                new RequestParamsBuilder(callbackHost, userDataSource, settings),
                new ClientSettings(context),
                new BrowserJsAsset(context).getCachedPath(),
                new BrowserCssAsset(context).getCachedPath());
        // The application context must be a GalaxyApplication here, and a Signer further down, or
        // the casts throw ClassCastException.
        this.appComponent = ((GalaxyApplication) context.getApplicationContext()).getDeviceInfo();

        sheetBehavior = BottomSheetBehavior.from(root.findViewById(R.id.mini_info_panel));
        sheetBehavior.setHideable(true);
        sheetBehavior.setFitToContents(true);
        // Peek height is 238 dp converted to pixels and truncated: density 2.0 gives 476 px,
        // density 2.625 gives 624 px.
        int peek = (int)(context.getResources().getDisplayMetrics().density * 238.0f);
        sheetBehavior.setPeekHeight(peek, false);
        // Starts hidden, so nothing shows until applyState collapses it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        sheetBehavior.addBottomSheetCallback(new MiniInfoSheetCallback(this, host));

        if (context instanceof ViewProvider) {
            this.extraHost = ((ViewProvider) context).getPageView();
        }

        this.webView = (GalaxyWebView) root.findViewById(R.id.mini_info_webview);

        // The web view and its loader view must be looked up first; this presenter performs the
        // credential filling, history clearing and navigation used below.
        this.webController = new BrowserPresenter(this.webView,
                new WebViewLoader(this.webView, root.findViewById(R.id.mini_info_loader)),
                null, null,
                new MiniInfoCallbacks(this),
                new NotifyingKtmlRepository(this.sessionStore, () -> {
                    this.webView.getLayoutParams();
                    return Unit.INSTANCE;
                }),
                this.dataSource, this.prefs, this.presenter, this.appComponent,
                this.accountStore, () -> (Unit) new TargetAction(1, this).invoke(),
                this.extraHost, (Signer) context.getApplicationContext(),
                this.messageSource, this.navHost, null);
    }

    /**
     * Same effect as hidePanel, reached through a passed-in instance.
     */
    public static void hideSheet(MiniInfoPanel miniInfoPanel) {
        miniInfoPanel.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Branches on panelState minus one: 1 collapses the sheet, 2 or 3 with a stored URL dispatch
     * on the request method, and any value outside 0 to 3 leaves the panel unchanged.
     */
    final void applyState(int panelState) {

        // 0 = get, 1 = post, -1 = other
        int methodIndex = -1;
        if (panelState == 0) {
            throw null;
        } else if (panelState - 1 != 0) {
            if ((panelState - 1 == 1 || panelState - 1 == 2) && requestUrl != null) {

                String m = requestMethod;

                // Only the exact lowercase strings "post" and "get" match; any other method keeps
                // methodIndex at -1.
                switch (m.hashCode()) {

                    case 3446944:
                        if (m.equals("post")) {
                            methodIndex = 1;
                            break;
                        }
                        break;
                    case 102230:
                        if (m.equals("get")) {
                            methodIndex = 0;
                            break;
                        }
                        break;
                }

                // Only "get" loads a page: history is cleared first, then the URL built from the
                // stored request is loaded.
                if (methodIndex == 0) {

                    String newUrl = buildUrl(requestUrl);
                    webController.clearHistory();
                    webController.navigate(newUrl);
                }
            }
        } else {

            // State 1: the root is shown and the sheet collapsed to its peek height while the web
            // view stays invisible.
            webView.setVisibility(View.INVISIBLE);
            root.setVisibility(View.VISIBLE);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final String buildUrl(String url) {
        String fragment;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        // Splitting at the first '#' keeps the fragment last, since anything appended after it
        // would be part of the fragment rather than the query.
        if (url.indexOf("#") > -1) {
            fragment = url.substring(url.indexOf("#"));
            url = url.substring(0, url.indexOf("#"));
        } else {
            fragment = "";
        }

        int currentPlanet = userId;
        String pass = password;
        int cur = currentUser;

        // Each parameter is skipped when its name already appears anywhere in the URL; the
        // password goes through Uri.encode so reserved characters stay inside the value.
        if (!url.contains("userID")) {
            url += "&userID=" + currentPlanet;
        }
        if (!url.contains("password=")) {
            url += "&password=" + android.net.Uri.encode(pass);
        }
        if (!url.contains("usercur=")) {
            url += "&usercur=" + cur;
        }
        url += fragment;
        return url;
    }

    public final int getState() {
        return state;
    }

    public final boolean isActive() {
        return state != 1;
    }

    public final void hidePanel() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Hides only when the panel is in state 1 and the sheet currently rests collapsed at its peek;
     * an expanded or moving sheet is left alone.
     */
    public final void hideIfCollapsed() {
        if (state == 1 && sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Hides an active panel first, stores the request and credentials, hands the credentials to
     * the web controller, then reapplies the current state.
     */
    public final void open(BottomSheet req, int userId, String password, int currentUser) {
        if (state != 1) {
            hidePanel();
        }
        this.requestUrl = req.getUrl();
        this.requestMethod = req.getAction();
        this.requestData = req.getPullUrl();
        this.userId = userId;
        this.password = password;
        // Chained assignment: the field and cur both take the new currentUser.
        int cur = this.currentUser = currentUser;
        webController.fillPassword(password, userId, cur);
        applyState(state);
    }

    /**
     * Ignored in state 1; otherwise swaps the current user, refreshes the credentials and
     * reapplies the state, so a "get" request reloads with the new usercur unless the stored URL
     * already contains one.
     */
    public final void updateUser(int newUser) {
        if (state != 1) {
            currentUser = newUser;
            webController.fillPassword(password, userId, newUser);
            applyState(state);
        }
    }
}
