/*
 * Runs an in-app browser (a BrowserPresenter over a GalaxyWebView) for a chat session whose
 * ChatClient lives in the bound SvGalaxy service. onCreate builds the page renderer, the toolbar
 * and settings presenters and the image picker, and wires them into browser. onResume binds the
 * service. onServiceConnected takes the session, subscribes to its events, and then either opens
 * menu item 20 as the first page or, when the session is not in STATE_ASTRAL, hands over to
 * AcGalaxyPlanet. Client failure callbacks close the "dialogWaiting" loader and show a "msgbox"
 * dialog. Menu items and page actions go through handleMenuItem and performAction to navigation,
 * form posts, planet joins or client commands. Confirmed actions wait in pendingModel and
 * pendingCallback until onFolded delivers the answer.
 */
package me.zennovex.galaxy.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import app.page.ImagePicker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.chat.MenuAdapter;
import app.menu.Credential;
import app.menu.CredentialProvider;
import app.menu.Signer;
import app.menu.MenuItem2;
import app.menu.Tips;
import app.menu.TipsProvider;
import bridge.GalaxyBinder;
import galaxy.planet.bridge.AstralNavigator;
import galaxy.planet.bridge.ActivityCallAction;
import galaxy.planet.bridge.IntegerAction;
import galaxy.planet.bridge.ActivityAction;
import galaxy.planet.bridge.ResultMapper;
import galaxy.planet.bridge.DispatchAction;
import galaxy.planet.bridge.AstralBooleanAction;
import galaxy.planet.bridge.TargetAction;
import galaxy.planet.bridge.AstralRefreshStringAction;
import galaxy.planet.bridge.AstralStringAction;
import browser.ui.BrowserDialogFragment;
import browser.ui.BrowserSettingsView;
import browser.ui.BrowserPresenter;
import browser.ui.ConfirmationDialogFragment;
import browser.ui.TitleView;
import browser.ui.BrowserActionBar;
import browser.ui.VisibilityListener;
import actions.ActionProvider;
import chat.ClientCallbacks;
import chat.DataListener;
import app.menu.MenuItemListener;
import chat.QuitListener;
import app.chat2.ChatClient;
import app.device.DeviceState;
import ui.planet.LoaderDialogFragment;
import app.webfiles.WebFilesRepository;
import app.link.AppComponentProvider;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.DeviceInfoSource;
import me.zennovex.galaxy.views.GalaxyWebView;
import me.zennovex.galaxy.fragments.InputDialogFragment;
import me.zennovex.galaxy.fragments.MenuDialogFragment;
import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.BrowserMenuItem;
import me.zennovex.galaxy.http.ConfirmationModel;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.services.SvGalaxy;
import me.zennovex.galaxy.views.GalaxySwipeRefreshLayout;
import app.network.DynamicPartSource;
import app.network.RequestHeaderProvider;
import app.network.StaticPart;
import app.ktml.KtmlSource;
import app.chat3.AppPrefs;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.storage.StorageRepository;
import store.AuthStore;
import store.LinksStore;
import io.reactivex.disposables.Disposable;
import app.tips.NoTipsView;
import app.tips.TipsBrowserLoader;
import app.webpage.BrowserCssAsset;
import app.webpage.BrowserJsAsset;
import app.webpage.ClientSettings;
import app.webpage.MinimalPageRenderer;
import app.webpage.RequestParamsBuilder;
import app.webview.GalaxyProvider;
import app.webview.InteractorProvider;
import app.webview.KtmlConverter;
import app.webview.NavigationBase;
import app.webview.PageLoader;
import app.webview.PostOpenerBase;
import app.webview.PageView;
import app.webview.ViewProvider;

/**
 * Implements every provider and listener interface itself, so the one activity instance is handed
 * out as the source of headers, repositories, tips and credentials, and as the receiver of client,
 * menu, data and visibility callbacks.
 */
public class AcAstral extends AppCompatActivity
        implements
        ServiceConnection
        , ClientCallbacks
        , RequestHeaderProvider
        , GalaxyProvider
        , MenuItemListener
        , DataListener
        , TipsProvider
        , QuitListener
        , CredentialProvider
        , AppComponentProvider
        , ViewProvider
        , VisibilityListener
        , InteractorProvider
        , ActionProvider {

    /**
     * Null until onServiceConnected and null again after onServiceDisconnected; methods that
     * dereference it assume the service is currently connected.
     */
    ChatClient session;
    /**
     * Created in onCreate; later used for navigation, back handling, image picker results and
     * stopSession in onDestroy.
     */
    BrowserPresenter browser;
    private ImageView galaxyIcon;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onPause checks it before
     * unbinding.
     */
    GalaxyBinder serviceBinder;
    AuthStore rememberAuth;
    LinksStore rememberLinks;
    private TextView galaxyTitle;
    private TextView galaxySubtitle;
    private Toolbar toolbar;
    /**
     * Starts as user 0 with an empty password and is replaced once the service connects; a null
     * session password becomes "".
     */
    private Credential credentials = new Credential(0, "");
    /**
     * Disposed in onPause whenever it is non-null.
     */
    Disposable loadFailure;
    /**
     * Set by onPause and cleared by onResume, so a service connection that arrives after the
     * activity paused is dropped instead of used.
     */
    private boolean paused = false;
    /**
     * Action held back until the user answers its confirmation dialog; runPendingAction consumes
     * it.
     */
    private ActionModel pendingModel;
    /**
     * Set together with pendingModel in performAction; onFolded runs it once and then clears it.
     */
    Function1 pendingCallback;
    private MinimalPageRenderer galaxyManager;
    GalaxySwipeRefreshLayout refreshContainer;
    private ArrayList animatedViews = new ArrayList();
    /**
     * animateViewsIn acts only while this is false, so repeated calls after the views are shown do
     * nothing.
     */
    private boolean viewsVisible = true;
    /**
     * Read from resources in onCreate and used as the fallbacks when a page gives no readable
     * colour.
     */
    private int iconColor, backgroundColor;
    public final static int DEFAULT_STATE = 0;
    /**
     * The single page listener: getPageView returns it, it is passed to the BrowserPresenter, and
     * onPageReady casts it back to AstralDialogListener.
     */
    private final PageView listener = new AstralDialogListener(AcAstral.this);

    /**
     * Static and returns Unit so it can be called as a Kotlin function; the empty string is passed
     * as the dismiss mode.
     */
    public static Unit showLoginError(AcAstral act) {
        act.showMessageBox(act.getString(R.string.CLIENT_TEXT_215), "");
        return Unit.INSTANCE;
    }

    PageView listenerDefault = new PlanetCallbacks(AcAstral.this, 0);

    /**
     * Consumes the pending action once: the field is cleared before dispatch, so a second call
     * finds null and does nothing. "get" navigates to value, "join" joins the planet named by
     * value with mode 0, and "post" posts an empty form to value. Any other method is dropped but
     * still cleared.
     */
    public static Unit runPendingAction(AcAstral astral) {
        ActionModel model = astral.pendingModel;
        if (model != null) {
            astral.pendingModel = null;
            switch (model.method) {
                case "get":
                    astral.browser.navigate(model.value);
                    break;
                case "join":
                    astral.joinPlanet(0, model.value);
                    break;
                case "post":
                    astral.browser.postForm(model.value, new ArrayList(), true);
                    break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Wraps each MenuItem2 in a BrowserMenuItem, keeping the list order. The list is presized to
     * the input size.
     */
    public static ArrayList toBrowserMenuItems(AcAstral instance, List list) {
        int length = list.size();
        ArrayList browserListHost = new ArrayList(length);

        for (MenuItem2 element : (List<MenuItem2>) list) {
            browserListHost.add(new BrowserMenuItem(element));
        }
        return browserListHost;
    }

    /**
     * The dialog receives the dismiss mode only when it is non-null, together with the session's
     * user id and password as strings. Without a session, authId is "0" and authPwd is "".
     */
    private void showMessageBox(String title, String mode) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        BrowserDialogFragment dialog = BrowserDialogFragment.newInstance(title);
        Bundle args = new Bundle();
        if (mode != null)
            args.putString("ondismiss", mode);
        // Example: a session with userId 42 stores "42" here.
        args.putString("authId", String.valueOf(session != null ? session.userId : 0));
        args.putString("authPwd", session != null ? session.password : "");
        if (session != null) {
            args.putString("authId", String.valueOf(session.userId));
            args.putString("authPwd", session.password);
        }
        dialog.setArguments(args);
        // show throws IllegalStateException when the fragment manager can no longer commit, for
        // example after state is saved; the dialog is then simply not shown.
        try {
            dialog.show(fm, "msgbox");
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public final void onPageReady() {
        ((AstralDialogListener) listener).onResume();
    }

    @Override
    public final WebFilesRepository provideWebFilesRepository() {
        return ((GalaxyApplication) getApplication()).getAdManager();
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onJoinFailed(String channelId, String mode) {
        // Both the channel id and the mode are ignored; the user sees one fixed message.
        hideWaitingDialog();
        showMessageBox(getString(R.string.CLIENT_TEXT_494), null);
    }

    @Override
    public final void onStatus(String mode) {
    }

    @Override
    public final Credential getCredential() {
        return credentials;
    }

    @Override
    public final PageLoader provideKtmlRepository() {
        return ((GalaxyApplication) getApplication()).getSyncManager();
    }

    @Override
    public final void onConnectionError(String mode) {
        hideWaitingDialog();
        // A null or empty mode falls back to the string resource.
        showMessageBox(mode != null && mode.length() > 0 ? mode : getString(R.string.CLIENT_TEXT_75), null);
    }

    @Override
    public final Tips getTips() {
        // Dereferences session, so this needs a connected service.
        return session.tips;
    }

    @Override
    public final KtmlSource provideKtmlSource() {
        return ((GalaxyApplication) getApplication()).getHttpClient();
    }

    @Override
    public final void onSessionExpired() {
        hideWaitingDialog();
        // The "close" mode travels to the message box as its ondismiss argument.
        showMessageBox(getString(R.string.CLIENT_TEXT_319), "close");
    }

    public final void hideWaitingDialog() {
        // The options menu is rebuilt before the loader is removed. If no "dialogWaiting" fragment
        // exists, only that rebuild happens.
        invalidateOptionsMenu();
        Fragment dlg = getSupportFragmentManager().findFragmentByTag("dialogWaiting");
        if (dlg != null) {
            try {
                ((DialogFragment) dlg).dismiss();
            } catch (IllegalStateException ex) {
            }
        }
    }

    @Override
    public final void onKicked(String roomInfo, String message) {
        hideWaitingDialog();
        showMessageBox(message, "old_close");
    }

    /**
     * Any non-null value, even "", enables pull-to-refresh, and null disables it. Before onCreate
     * has found refreshContainer, nothing happens. BrowserSettingsView receives this as its
     * refreshSettings callback.
     */
    public final Unit setRefreshEnabled(String value) {
        SwipeRefreshLayout layout = refreshContainer;
        if (layout == null) {
            return Unit.INSTANCE;
        } else if (value != null) {
            layout.setEnabled(true);
            return Unit.INSTANCE;
        } else {
            layout.setEnabled(false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onJoinBlocked(String roomName, String remaining) {
        hideWaitingDialog();
        // Fills the template's %time% and %planet% placeholders with remaining and roomName.
        showMessageBox(getString(R.string.CLIENT_TEXT_268).replace("%time%", remaining).replace("%planet%", roomName), null);
    }

    /**
     * complexToFloat returns the attribute's number in its own unit, without conversion to pixels,
     * so a 56dip bar yields 56. If the attribute does not resolve, 56 is used. The result is 0
     * while the browser has no page.
     */
    public final int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int value = this.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)
                ? (int) TypedValue.complexToFloat(tv.data) : 56;
        return !browser.hasPage() ? 0 : value;
    }

    @Override
    public final void onExit() {
        serviceBinder.getService().stopForeground(true);
        session.logout();
        Intent afterExit = new Intent(this, AcGalaxyLogin.class);
        afterExit.putExtra("afterExit", true);
        startActivity(afterExit);
        finish();
    }

    public final void joinPlanet(int mode, String planet) {
        // A null or empty planet name is ignored, and no loader is shown.
        if (planet == null)
            return;
        if (planet.length() == 0)
            return;
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The loader is not cancelable and uses the "dialogWaiting" tag that hideWaitingDialog
        // looks up when a join fails or the connection drops.
        LoaderDialogFragment dialog = new LoaderDialogFragment();
        dialog.setCancelable(false);
        dialog.setArguments(new Bundle());
        try {
            dialog.show(fm, "dialogWaiting");
        } catch (IllegalStateException ex) {
        }
        // The join request is sent even if showing the loader threw.
        session.join(mode, planet);
    }

    @Override
    public final boolean onMenuItemSelected(int authorLocalId, int type, MenuAddonItem item) {
        // An author id of 0 means the current user: with userId 7, id 0 becomes 7. Items from any
        // other author are ignored but still reported as handled.
        if (authorLocalId == 0 || authorLocalId == session.userId) {
            handleMenuItem(1, authorLocalId == 0 ? session.userId : authorLocalId, type, item);
            return true;
        } else {
            return true;
        }
    }

    public final NavigationBase getInteractor() {
        // Needs onCreate to have created browser.
        return browser.getKtmlLoader();
    }

    // type 0 opens a submenu, 1 opens a page in the browser, 2 hands the action to the client, 4 asks for input
    public final boolean handleMenuItem(int itemId, int authorId, int type, MenuAddonItem item) {
        // itemId is not read; type alone chooses the branch, and the method always returns true.
        String action = item.action;
        switch (type) {
            case 0:
                if (session != null) {
                    // Type 0 shows the submenu stored under item.id. The header user name comes
                    // from session.users for the current user and stays "" when missing or when
                    // the id is 0.
                    ArrayList menuItems = session.getMenuItems(item.id);
                    String menuUtkey = item.text;
                    int authorLocalId = session.userId;
                    String user;
                    String userName = "";
                    if ((user = session.users.get(authorLocalId)) != null &&
                        authorLocalId != 0) {
                        userName = user;
                    }
                    MenuAdapter adapter = new MenuAdapter(1, this, menuItems, userName);
                    MenuDialogFragment dialog = new MenuDialogFragment();
                    Bundle args = new Bundle();
                    // The title flag is set only for non-empty text, but titleText is stored
                    // whenever the text is non-null, including "".
                    args.putBoolean("title", menuUtkey != null && !menuUtkey.isEmpty());
                    if (menuUtkey != null) {
                        args.putString("titleText", menuUtkey);
                        args.putInt("titleGravity", 0);
                        args.putInt("titleEmotion", 0);
                    }
                    args.putParcelableArrayList("adapter", menuItems);
                    // User fields are added only for positive ids. A NullPointerException while
                    // reading the name falls back to "".
                    if (authorLocalId > 0) {
                        try {
                            args.putString("user", session.users.get(authorLocalId));
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            args.putString("user", "");
                        }
                        args.putInt("userId", authorLocalId);
                    }
                    dialog.setArguments(args);
                    dialog.setAdapter(adapter);
                    dialog.setCallbacks(AcAstral.this);
                    FragmentTransaction fm = this.getSupportFragmentManager().beginTransaction();
                    try {
                        dialog.show(fm, "dialogMenu");
                    } catch (IllegalStateException ex) {
                    }
                }
                break;
            case 1:
                if (!action.contains("usercur=")) {
                    action = action + "&usercur=" + authorId;
                }
                if (!action.startsWith("http://") && !action.startsWith("https://")) {
                    action = "https://" + action;
                }
                String anchor = "";
                // Everything from the first '#' is held back and re-appended at the end, so the
                // parameters added next land before it.
                if (action.indexOf("#") > -1) {
                    anchor = action.substring(action.indexOf("#"));
                    action = action.substring(0, action.indexOf("#"));
                }
                String url = !action.contains("userID")
                        ? action + "&userID=" + session.userId
                        : action;
                url = !url.contains("password=")
                        ? url + "&password=" + android.net.Uri.encode(session.password)
                        : url;
                url = !url.contains("usercur=")
                        ? url + "&usercur=" + session.userId
                        : url;
                url = url + anchor;
                browser.navigate(url);
                break;
            case 2:
                // Type 2 sends the raw action string to the client, tagged with the author id.
                session.sendCommand(authorId, action);
                break;
            case 4:
                // Type 4 reacts only to action "24". Outside STATE_PLANET, dismissing the input
                // dialog carries the "close" mode.
                if (action.equals("24")) {
                    String title = item.text;
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    InputDialogFragment dialog = new InputDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("title", title);
                    if (session.getState() != ChatClient.STATE_PLANET) {
                        args.putString("ondismiss", "close");
                    }
                    dialog.setArguments(args);
                    dialog.setCallback(new ActivityListener(AcAstral.this));
                    try {
                        dialog.show(fm, "dialogInput");
                    } catch (IllegalStateException ex) {
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public final void onMessage(String mode, String mode2, String mode3) {

    }

    @Override
    public final void onDisconnected(String roomName, String mode) {
        hideWaitingDialog();
        // The mode text is shown as the message, and dismissing it carries "close".
        showMessageBox(mode, "close");
    }

    /** A loaded page shows the toolbar's views again. */
    public final Unit restart() {
        return animateViewsIn(true);
    }

    /** The page's colour, or the fallback when the page gives none or an unreadable one. */
    static int colorOf(String color, int fallback) {
        try {
            // Examples: "#FF0000" and named colours such as "red" parse; "#GG" throws and returns
            // the fallback.
            return color == null || color.isEmpty() ? fallback : android.graphics.Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public final Unit animateViewsIn(boolean value) {
        // The flag flips before the loop, so only the first call after hiding animates. With
        // duration 0 each view jumps straight back to offset 0 and full opacity.
        if (!viewsVisible) {
            viewsVisible = true;
            for (View view : (ArrayList<View>) animatedViews) {
                view.animate().translationY(0.0F).alpha(1.0F).setDuration(0L)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onVisibilityChanged(boolean value) {
    }

    @Override
    public final void onJoinPlanet(boolean value) {
        // Switches to AcGalaxyPlanet with a join action and the session credentials. CLEAR_TOP
        // drops activities above an existing instance, and this one finishes.
        Intent ac = new Intent(this, AcGalaxyPlanet.class);
        ac.putExtra("action", "join");
        ac.putExtra("id", session.userId);
        ac.putExtra("pwd", session.password);
        ac.putExtra("name", session.name);
        ac.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ac);
        finish();
    }

    @Override
    public final void onPlanetChanged() {

    }

    @Override
    public final PageView getPageView() {
        return listener;
    }

    @Override
    public final boolean onMenuItemSelected(int type, MenuAddonItem item) {
        // The two-argument form always acts as the current user, so it needs a connected session.
        handleMenuItem(1, session.userId, type, item);
        return true;
    }

    @Override
    public final void onLoginError(String message) {
        hideWaitingDialog();
        showMessageBox(message != null && message.length() > 0 ? message : getString(R.string.CLIENT_TEXT_74), null);
    }

    @Override
    public final void onUsersChanged() {

    }

    @Override
    public final StaticPart getStaticHeaders() {
        return ((GalaxyApplication) getApplication()).getAppInfo();
    }

    @Override
    public final void performAction(ActionModel item, ConfirmationModel confirm) {
        // With a confirmation, the action is parked and ConfirmationDialogFragment is shown, built
        // from the confirmation's ktml and button texts. The answer later arrives in onFolded,
        // which runs AstralBooleanAction.
        if (confirm != null) {
            pendingModel = item;
            pendingCallback = new AstralBooleanAction(AcAstral.this)::invoke;
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            DialogFragment dialog = ConfirmationDialogFragment.newInstance(
                    new me.zennovex.galaxy.browser.ui.ConfirmationModel(confirm.ktml, confirm.okButtonText, confirm.cancelButtonText));
            try {
                dialog.show(fm, "confirmation");
            } catch (IllegalStateException ex) {
            }
        } else {
            // Without a confirmation, the action is dispatched at once with the same rules as
            // runPendingAction.
            switch (item.method) {
                case "get":
                    browser.navigate(item.value);
                    break;
                case "join":
                    joinPlanet(0, item.value);
                    break;
                case "post":
                    browser.postForm(item.value, new ArrayList(), true);
                    break;
            }
        }
    }

    @Override
    public final void onFolded(boolean value) {
        // Passes the dialog's boolean answer to the parked callback, then clears it so each
        // confirmation is answered once.
        pendingCallback.invoke(value);
        pendingCallback = null;
    }

    @Override
    public final void onMenuChanged() {
    }

    @Override
    public final void onReload() {

    }

    @Override
    public final void onBackPressed() {
        // Back first walks the browser's history; only when goBack reports nothing to go back to
        // does the activity itself handle back.
        if (browser.goBack()) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colours are read before the presenters are built, because the colorOf lambdas fall
        // back to them.
        iconColor = getResources().getColor(R.color.ab_icon_main);
        backgroundColor = getResources().getColor(R.color.ab_bg_newlight);
        setContentView(R.layout.ac_astral);
        new BrowserJsAsset(this);
        StaticPart staticPart = getStaticHeaders();
        DynamicPartSource dynamicPartSource = getDynamicHeaders();
        RequestParamsBuilder paramsBuilder = new RequestParamsBuilder(this, staticPart, dynamicPartSource);
        ClientSettings clientSettings = new ClientSettings(this);
        String jsAsset = new BrowserJsAsset(this).getCachedPath();
        String cssAsset = new BrowserCssAsset(this).getCachedPath();
        // galaxyManager must exist before ResultMapper, DispatchAction and BrowserPresenter
        // receive it below.
        galaxyManager = new MinimalPageRenderer(paramsBuilder, clientSettings, jsAsset, cssAsset);
        DeviceState deviceState = DeviceState.getInstance();
        // Configuration orientation 1 is ORIENTATION_PORTRAIT; every other value is labelled
        // "landscape".
        String orientation = getResources().getConfiguration().orientation == 1 ? "portrait" : "landscape";
        deviceState.setCarrier(DeviceState.actionBarHeight(this), orientation);
        toolbar = (Toolbar) findViewById(R.id.galaxy_toolbar);
        // The toolbar becomes the support action bar, showing only its custom views, with no title
        // or home button.
        getDelegate().setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        galaxyTitle = (TextView) toolbar.findViewById(R.id.ab_galaxy_title);
        galaxySubtitle = (TextView) toolbar.findViewById(R.id.ab_galaxy_subtitle);
        galaxyIcon = (ImageView) toolbar.findViewById(R.id.ab_galaxy_ico);
        toolbar.findViewById(R.id.ab_galaxy_title_panel);
        refreshContainer = (GalaxySwipeRefreshLayout) findViewById(R.id.refresh);
        GalaxyWebView wv_browser = (GalaxyWebView) findViewById(R.id.wv_browser);
        View loader = findViewById(R.id.browser_loader);
        TipsBrowserLoader tipsBrowserLoader = new TipsBrowserLoader(
                wv_browser, loader, NoTipsView.INSTANCE
                , ((TextView) findViewById(R.id.browser_tips_title))
                , ((TextView) findViewById(R.id.browser_tips_text)));
        // The text formatter lambda returns the text unchanged, ignoring context and size.
        TitleView toolbarBinder = new TitleView(galaxyTitle, galaxySubtitle, galaxyIcon, (text, context, size) -> text, null);
        View titlePanel = toolbar.findViewById(R.id.ab_galaxy_title_panel);
        View linkIndicator = toolbar.findViewById(R.id.ab_galaxy_link_ind);
        Resources res = getResources();
        float dimension = res.getDimension(R.dimen.elevation_app_bar_planet);
        Function0 finalizeLoadedPage = new TargetAction(0, AcAstral.this)::invoke;
        // Page colours are parsed with the activity's colours as fallbacks. Posted data goes to
        // listener.onPostData, and requested URLs go through browser.navigate.
        BrowserActionBar toolbarPresenter = new BrowserActionBar(toolbar, titlePanel, linkIndicator, dimension, backgroundColor, iconColor,
                (Function1<String, Integer>) color -> colorOf(color, backgroundColor), finalizeLoadedPage,
                (Function1<String, Integer>) color -> colorOf(color, iconColor),
                (title, items) -> {
                    listener.onPostData(title, (List) items);
                    return Unit.INSTANCE;
                }, url -> {
                    browser.navigate(url);
                    return Unit.INSTANCE;
                });
        // Bridges the settings presenter's refresh flag to setRefreshEnabled.
        Function1 refreshSettings = given -> setRefreshEnabled((String) given);
        Function1 settingsModel = new AstralStringAction()::invoke;
        Function1 urlHandler = new ResultMapper(galaxyManager, 0)::invoke;
        Function1 errorHandler = new DispatchAction(0, galaxyManager)::invoke;
        Function0 menuHandler = new ActivityAction(AcAstral.this, 0)::invoke;
        Function1 blockChecker = new IntegerAction()::invoke;
        BrowserSettingsView settingsPresenter = new BrowserSettingsView(wv_browser, refreshSettings, settingsModel,
                urlHandler, errorHandler, menuHandler, blockChecker);
        PageLoader pageLoader = ((GalaxyApplication) getApplication()).getSyncManager();
        KtmlConverter ktmlLoader = ((GalaxyApplication) getApplication()).getRequestManager();
        StorageRepository storageManager = ((GalaxyApplication) getApplication()).getCacheManager();
        // This local copy holds the same renderer as the field.
        MinimalPageRenderer galaxyManager = this.galaxyManager;
        DeviceInfoSource galaxyConfig = ((GalaxyApplication) getApplication()).getDeviceInfo();
        Function0 interactorCallbacks = new AstralNavigator(AcAstral.this, 0)::invoke;
        PageView browserCallbacks = listener;
        Signer statusChecker = (Signer) getApplication();
        WebFilesRepository delayRunnable = ((GalaxyApplication) getApplication()).getAdManager();
        // The activity itself is passed as one of the presenter's providers. Everything above must
        // be built before this call.
        browser = new BrowserPresenter(wv_browser, tipsBrowserLoader, toolbarBinder, toolbarPresenter, settingsPresenter,
                pageLoader, ktmlLoader, storageManager, galaxyManager, galaxyConfig,
                this, interactorCallbacks, browserCallbacks, statusChecker, delayRunnable, null, null);
        // The page's photo upload (pickphoto / photo links): the picked file is posted to the page's href.
        browser.setImagePicker(new ImagePicker(this, code -> Unit.INSTANCE, (url, parts) -> {
            // The picked file's parts are posted to the page URL through the same form path as
            // page actions.
            browser.postForm(url, parts, true);
            return Unit.INSTANCE;
        }));
        new AppPrefs(AcAstral.this);
        rememberAuth = new AuthStore(AcAstral.this);
        rememberLinks = new LinksStore(AcAstral.this);
        // The layout listener is attached only after browser exists, because the listener is bound
        // to this activity.
        refreshContainer.getViewTreeObserver().addOnGlobalLayoutListener(new AstralLayoutListener(AcAstral.this));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are forwarded to the image picker, so this needs browser and its picker
        // from onCreate.
        browser.getImagePicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the same picker that requested them.
        browser.getImagePicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onDestroy() {
        // The browser session stops before the activity's own teardown.
        browser.stopSession();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item does anything (it acts as back), but every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home)
            AcAstral.this.onBackPressed();

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is set before unbinding, so a connection that arrives later is rejected in
        // onServiceConnected.
        paused = true;
        if (serviceBinder != null && serviceBinder.getService() != null) {
            AcAstral.this.unbindService(this);
            // Unbinds and marks the session as background only while the binder still has a
            // service.
            serviceBinder.getService().getSession().setForeground(false);
        }
        if (loadFailure != null) {
            loadFailure.dispose();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        Intent intent = new Intent(this, SvGalaxy.class);
        intent.setAction("me.zennovex.galaxy.background");
        // Flag 8 is Context.BIND_ABOVE_CLIENT. Because BIND_AUTO_CREATE is not set, the connection
        // arrives only once the service has been created.
        bindService(intent, AcAstral.this, 8);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A connection that arrives after pausing is released at once and ignored.
        if (paused) {
            unbindService(this);
            return;
        }
        serviceBinder = (GalaxyBinder) service;
        session = serviceBinder.getService().getSession();
        // When finishing, the binder and session are kept but no event subscription or navigation
        // happens.
        if (isFinishing())
            return;
        // ActivityCallback receives the session's events on the main thread.
        session.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new ActivityCallback(AcAstral.this, 0));
        session.setForeground(true);
        // Refreshed on every connection so getCredential reports the session's current user.
        credentials = new Credential(session.userId, session.password == null ? "" : session.password);
        if (session.getState() == ChatClient.STATE_ASTRAL) {
            // Opens menu item 20 only when no page is loaded yet, so resuming keeps the current
            // page.
            if (!browser.hasPage()) {
                MenuAddonItem m = session.findMenuItem(20);
                if (m != null) {
                    handleMenuItem(1, session.userId, m.type, m);
                }
            }
        } else {
            // Any state other than STATE_ASTRAL switches to AcGalaxyPlanet with the same intent
            // that onJoinPlanet builds.
            Intent activity = new Intent(this, AcGalaxyPlanet.class);
            activity.putExtra("action", "join");
            activity.putExtra("id", session.userId);
            activity.putExtra("pwd", session.password);
            activity.putExtra("name", session.name);
            activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activity);
            finish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both are cleared, so callers that need the session must wait for the next connection.
        serviceBinder = null;
        session = null;
    }

    public final PostOpenerBase getPostInteractor() {
        return browser.getKtmlSaver();
    }

    @Override
    public final void onKickedSilently(String message) {
        // Forwards to onKicked with an empty second argument.
        onKicked(message, "");
    }

    @Override
    public final void onDisconnectedSilently(String message) {
        // Forwards to onDisconnected with an empty second argument.
        onDisconnected(message, "");
    }

    @Override
    public final void onClientChanged() {
        if (serviceBinder != null) {
            ChatClient session = serviceBinder.getService().getSession();
            // Resubscribes only when the service now holds a different client. The new
            // subscription uses AstralCallback.
            if (session != this.session) {
                this.session = session;
                session.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new AstralCallback(AcAstral.this));
            }
        }
    }

    @Override
    public final void onNetworkError(String message) {
        hideWaitingDialog();
        // A null or empty message falls back to the string resource.
        showMessageBox(message != null && message.length() > 0 ? message : getString(R.string.CLIENT_TEXT_76), null);
    }

    @Override
    public final StorageRepository provideStorageRepository() {
        return ((GalaxyApplication) getApplication()).getCacheManager();
    }

    @Override
    public final DynamicPartSource getDynamicHeaders() {
        return ((GalaxyApplication) getApplication()).getAppSettings();
    }

    @Override
    public final TipsProvider provideTipsProvider() {
        return this;
    }

    @Override
    public final void onServerError(String message) {
        hideWaitingDialog();
        // A null or empty message falls back to the string resource.
        showMessageBox(message != null && message.length() > 0 ? message : getString(R.string.CLIENT_TEXT_77), null);
    }

    @Override
    public final DeviceInfoSource getGalaxy() {
        return ((GalaxyApplication) getApplication()).getDeviceInfo();
    }
}
