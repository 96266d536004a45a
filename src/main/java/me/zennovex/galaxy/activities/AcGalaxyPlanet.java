/*
 * Builds the screen in onCreate, then starts and binds SvGalaxy; until onServiceConnected hands
 * over the session's ChatClient, client and session stay null and intents wait in pendingIntent.
 * Once bound, the client's event Bundles arrive on the main thread, chat lines are pulled from
 * client.messageList by count in syncMessages, and scene events reach planetFragment only when
 * scene() finds both it and the session's store. The browser panel talks back through uiHandler,
 * which lands in handleMessage. Menu entries, page actions and confirmation dialogs all end in
 * openMenuItem, performAction or the client's send methods.
 */
package me.zennovex.galaxy.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import actions.ActionProvider;
import app.chat.NavMenuAdapter;
import app.chat2.ChatClient;
import app.config.Element;
import app.config.Group2;
import app.config.PlanetConfig;
import app.config.ResourceIndex;
import app.data.AppDatabase;
import billing.BillingManager;
import billing.BillingUtils;
import billing.PurchaseRequest;
import app.network.NetworkClient;
import app.config.ChatMessage;
import app.events.AuthEventDispatcher;
import app.events.PlanetEventDispatcher;
import app.events.PlanetStatusDispatcher;
import app.menu.MenuItemListener;
import bridge.GalaxyBinder;
import events.PlanetData;
import events.PlanetListener;
import functions.OneArgFunction;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import listeners.AuthStatusListener;
import listeners.GalaxyPlanetListener;
import listeners.PageActionHandler;
import listeners.PlanetStatusListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.fragments.BalanceFragment;
import me.zennovex.galaxy.fragments.BrowserFragment;
import app.menu.MenuItem2;
import app.webview.PageView;
import app.webview.ViewProvider;
import app.page.SmsIntentLauncher;
import me.zennovex.galaxy.http.BrowserMenuItem;
import me.zennovex.galaxy.fragments.ChatFragment;
import me.zennovex.galaxy.fragments.ConfirmDialogFragment;
import me.zennovex.galaxy.fragments.GooglePlayRateDialog;
import me.zennovex.galaxy.fragments.PlanetActionPanel;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.services.SvGalaxy;
import me.zennovex.galaxy.views.GalaxyPopupMenu;
import holders.ParentHolder;
import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.ConfirmationModel;
import ui.planet.PlanetFragment;
import ui.planet.ToggleListener;

/**
 * The main screen: the planet scene above the chat panel, the action line between them, the
 * drawer with the profile header, the browser panel and the dialogs. It starts and binds SvGalaxy,
 * whose chat client is the session, and follows the client's events.
 */
public class AcGalaxyPlanet extends AppCompatActivity implements ServiceConnection,
        GalaxyPlanetListener, PlanetStatusListener, AuthStatusListener, PlanetListener,
        PageActionHandler, MenuItemListener, Handler.Callback, ActionProvider, ToggleListener, ViewProvider,
        app.link.AppComponentProvider, app.network.RequestHeaderProvider, app.menu.CredentialProvider,
        listeners.PlanetListener, browser.ui.VisibilityListener, app.webview.GalaxyProvider, chat.QuitListener,
        app.menu.TipsProvider, app.webview.InteractorProvider {

    public static final String TAG = "AcGalaxyPlanet";

    /** Prefix and suffix of the remote menu icons (icon ids above 10000). */
    public static String R1 = "https://chat.example/icons/";
    public static String S1 = ".png";
    /**
     * Copied from R1 and S1 when the class loads, so assigning R1 or S1 later does not change
     * them.
     */
    public static String iconUrlPrefix = R1;
    public static String iconUrlSuffix = S1;

    /** A remembered part of the screen that takes the client's event bundles. */
    public static final class EventPart {
        private final OneArgFunction target;

        EventPart(OneArgFunction target) {
            this.target = target;
        }

        public void restore(Bundle state) {
            // The parts built in onCreate all wrap a PlanetDispatch, so the Bundle goes to
            // whichever dispatcher that one holds.
            target.invoke(state);
        }
    }

    /** A panel or overlay over the screen that can be put away. */
    public interface Panel {
        void hide();
    }

    /** Folds the open menus when the drawer opens. */
    public interface MenuController {
        void collapse();
    }

    /** Told of the text typed in the input dialog. */
    public interface TextListener {
        void onText(String text);
    }

    /** Told when the soft keyboard opens or closes under the smiley panel. */
    public interface KeyboardListener {
        void onKeyboardToggled(boolean shown);
    }

    // == session ==
    public GalaxyBinder serviceBinder;
    /**
     * Null until onServiceConnected, and replaced by onNewConnection when the service swaps
     * sessions.
     */
    public ChatClient client;
    /** The same client as `client` (PlanetStateListener's name). */
    public ChatClient session;
    public Disposable subscription;
    public Disposable loadFailure;
    /**
     * A copy of client.userId, refreshed in handleIntent and onConnect; during a recovery it is -1
     * until onConnect reads the recovered id.
     */
    public int userId;
    public boolean isLoaded;
    public boolean stopped;
    public String advertisingId;
    /** What the intent asked for, done once the service is bound. */
    private Intent pendingIntent;
    /**
     * The number of client.messageList lines chatView already has; syncMessages hands over the
     * rest and moves this to the list's size.
     */
    private int shownMessages;

    // == event parts ==
    public EventPart rememberUser;
    public EventPart rememberRooms;
    public EventPart rememberInput;
    public EventPart rememberScroll;
    public EventPart rememberSmiles;
    /**
     * These names are aliases of the remember* parts set in onCreate: the same objects under a
     * second name.
     */
    public EventPart roomPanel;
    public EventPart userPanel;
    public EventPart menuPanel;
    public EventPart chatPanel;
    public EventPart browserPanel;

    // == views ==
    public View rootView;
    public View anchorView;
    public RectF anchorRect;
    public RectF anchorBounds;
    public FrameLayout planetPanel;
    public int panelHeight;
    public int minKeyboardHeight;
    /**
     * Compared with minKeyboardHeight in onInputClicked to tell whether the keyboard is open, and
     * used as the smile panel's height.
     */
    public int lastKeyboardHeight;
    public boolean forceMetricsUpdate;
    public EditText inputView;
    /**
     * Always the same EditText as inputView, because attachChat sets both together.
     */
    public EditText messageInput;
    public ChatFragment chatView;
    public TextListener textListener;
    public KeyboardListener keyboardListener;
    public PlanetActionPanel actionPanel;
    /** The scene, as it hands itself over (onPlanetSelected). */
    public PlanetFragment planetFragment;
    /** Move mode: action_move entered it, its second tap commits the spot. */
    private boolean moving;
    /** The mini info sheet (a page's bottom sheet); miniInfoState is its last reported state: 1 hidden, 3 shown. */
    public ui.planet.MiniInfoPanel miniInfo;
    public int miniInfoState = 1;
    public DrawerLayout drawer;
    public boolean drawerOpen;
    public boolean drawerVisible;
    public BalanceFragment balanceFragment;
    /**
     * Set to the same fragment as balanceFragment.
     */
    public BalanceFragment drawerFragment;
    public NavMenuAdapter navigationMenu;
    public Panel activePanel;
    public Panel overlay;
    public boolean overlayShown;
    /**
     * Reads popupMenu when it runs, so it closes whatever menu that field holds at that moment.
     */
    public MenuController menuController = () -> {
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
    };
    public PopupWindow hintPopup;
    public boolean hintShown;
    public PopupWindow smilePopup;
    public View searchAnchor;
    public GalaxyPopupMenu popupMenu;
    public Deque<GalaxyPopupMenu> popupStack = new ArrayDeque<>();
    /**
     * The same deque as popupStack: showMenu and showPageMenu push under one name, showSubMenu
     * under the other, and onMenuAddon reads its last entry as the parent.
     */
    public Deque<GalaxyPopupMenu> popupMenuStack = this.popupStack;
    public Queue<QueuedPopup> popupQueue = new LinkedList<>();

    // == pages and dialogs ==
    public String currentPage;
    /**
     * The last url as asked for, before prepareUrl; reload opens it again.
     */
    public String pageUrl;
    /**
     * Taken and cleared by onFolded, so each page confirmation is answered once.
     */
    public OneArgFunction pendingCallback;
    /** The planet's page callbacks (PlanetActionHandler is the planet's set), handed to its browser panel. */
    public final PlanetActionHandler pageCallbacks = new PlanetActionHandler(this);
    /** Sends the SMS a page asks for (onSmsCodeSubmit); nothing in the code reads its answer. */
    public final SmsIntentLauncher smsCodeHandler = new SmsIntentLauncher(this, code -> kotlin.Unit.INSTANCE);
    /**
     * An action waiting for its confirmation dialog; onToggle with id 2 runs it once and clears
     * it.
     */
    private ActionModel pendingAction;
    public boolean messageShown;
    /**
     * Dialogs waiting their turn; the showStackMsg dismiss action shows the next one.
     */
    public Queue<DialogFragment> pendingMessages = new LinkedList<>();

    /** The toolbar icons' colour in the current theme (the offer badge's frames are tinted when it is not the default). */
    public static final class IconColors {
        public int iconColor;

        public int getIconColor() {
            return iconColor;
        }
    }

    // The timed-offer badge (OfferImageTarget, PlanetFrameTarget, OfferCountdownTimer).
    public final IconColors themeColors = new IconColors();
    /**
     * onCreate sets it to the same colour as themeColors.
     */
    public int defaultIconColor;
    /**
     * Holds the display density rather than a size: showOfferBadge multiplies 32 by it to get
     * pixels.
     */
    public float iconSize;
    public OfferCountdownTimer offerTimer;
    /** The badge's frames, one per pending event's picture. */
    public android.graphics.drawable.AnimationDrawable offerBadge;
    /** A page's notifier (message 27042015): title, text, action, delay. */
    public org.json.JSONObject notifier;
    /** The account the login cache held before a recovery ("historyId", "historyPwd"). */
    public String historyId;
    public String historyPwd;
    /**
     * Set just before handleIntent closes an open session for a new login, so the next onLogout is
     * ignored once.
     */
    private boolean restarting;

    /**
     * Static, so every instance of the screen shares it; updateScreenSize adds one per call.
     */
    private static int layoutCount;
    /**
     * Static and written only by setKeyboardHeight, so the last height given is shared by all
     * instances.
     */
    private static int keyboardHeight;
    /**
     * 1 while the smile panel sits over the keyboard, and 0 once hidePanels, clearBottom or
     * closeBox runs.
     */
    private int bottomMode;
    /**
     * 0 for an inactive input and 1 otherwise (setInputState), and 2 while disconnected
     * (onDisconnect); onConnect turns 2 back into 0.
     */
    private int mode;
    /**
     * This activity is the Handler's Callback, so messages sent through it land in handleMessage,
     * while posted Runnables simply run on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), this);
    /** Ticks 60188 (read the client's new chat lines) while the screen is resumed. */
    final Handler updateHandler = new Handler(Looper.getMainLooper(), new PlanetMessageHandler2(this));

    // == billing ==
    /** Told when a payment flow ends. */
    public interface PaymentPresenter {
        void onPaymentFinished(Object result);
    }

    /**
     * Created on the first selectPlanet and destroyed in onDestroy.
     */
    public BillingManager billingHelper;
    /**
     * Built when the activity object is constructed, before onCreate runs, with the activity as
     * its context.
     */
    public AppDatabase database = new AppDatabase(this);
    public String pendingProductId;
    public PaymentPresenter paymentPresenter;
    /** Takes the billing results (98768 status check, 98769 can-buy check, 98770 verification). */
    final Handler billingHandler = new Handler(Looper.getMainLooper(), new PlanetMessageHandler(this));

    static void showPaymentError(AcGalaxyPlanet p, String text) {
        Toast.makeText(p, text, Toast.LENGTH_LONG).show();
    }

    /** Consumed purchases still waiting for their final verification are sent for it again. */
    static void onPurchases(AcGalaxyPlanet p, List purchases) {
        // Each element must be a PurchaseRequest; its sku, json, sec and userId are sent for
        // verification, and the answer comes back through billingHandler.
        for (Object purchase : purchases) {
            PurchaseRequest request = (PurchaseRequest) purchase;
            BillingUtils.requestVerification(((GalaxyApplication) p.getApplication()).getDataManager(), request.sku, request.json, request.sec, request.userId, p.billingHandler);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_galaxy_planet);
        // rootView and drawer are the same DrawerLayout, looked up twice.
        rootView = findViewById(R.id.drawer);
        drawer = findViewById(R.id.drawer);
        anchorView = findViewById(R.id.panel_planet_parent);
        planetPanel = findViewById(R.id.panel_planet);
        // The smallest measured keyboard height that counts as an open keyboard; until a real
        // height is known, it also sizes the smile panel.
        minKeyboardHeight = getResources().getDimensionPixelSize(R.dimen.dirtyhack);
        defaultIconColor = themeColors.iconColor = getResources().getColor(R.color.ab_icon_main);
        iconSize = getResources().getDisplayMetrics().density;
        Toolbar toolbar = findViewById(R.id.galaxy_toolbar);
        setSupportActionBar(toolbar);
        PlanetDrawerToggle toggle = new PlanetDrawerToggle(this, this, drawer, toolbar);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Built once and reused; showMenu only swaps its anchor, adapter and prompt row.
        popupMenu = new GalaxyPopupMenu(new android.view.ContextThemeWrapper(this, R.style.GalaxyTheme), null);
        popupMenu.setOnDismissListener(new PopupDismissListener(this));
        // The menu button and the scene's area share PlanetClickListener, which the 1 and the 0
        // tell apart.
        findViewById(R.id.planet_menu).setOnClickListener(new PlanetClickListener(this, 1));
        // a tap on the scene's area closes the smile box and the keyboard; one on the action line closes the panels
        anchorView.setOnClickListener(new PlanetClickListener(this, 0));
        findViewById(R.id.mid_line).setOnClickListener(new PlanetClickListener2(this));
        // the smile panel over the keyboard (PlanetLayoutListener sizes it to the keyboard and closes it with it)
        View smileys = getLayoutInflater().inflate(R.layout.fr_emoticons, null);
        ((android.widget.GridView) smileys.findViewById(R.id.emoticons_grid)).setAdapter(new app.chat.SmileyAdapter(this, new ActivityListener(this)));
        smileys.findViewById(R.id.menu_cancel).setVisibility(View.GONE);
        // The last argument makes the popup not focusable, so the input keeps the focus and the
        // keyboard stays up under it; the height starts at twice the minimum until onInputClicked
        // sets the keyboard's height.
        smilePopup = new PopupWindow(smileys, android.view.ViewGroup.LayoutParams.MATCH_PARENT, minKeyboardHeight * 2, false);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new PlanetLayoutListener(this, 1));

        // Each part wraps a PlanetDispatch with a single target; rememberScroll wraps the screen
        // itself, so its events only pull new chat lines.
        rememberUser = new EventPart(new PlanetDispatch(new AuthEventDispatcher(this), null, null));
        rememberRooms = new EventPart(new PlanetDispatch(null, new PlanetEventDispatcher(this), null));
        rememberInput = new EventPart(new PlanetDispatch(null, null, new PlanetStatusDispatcher(this)));
        rememberScroll = new EventPart(new PlanetDispatch(this));
        // With all three dispatchers null and no screen, events given to this part do nothing.
        rememberSmiles = new EventPart(new PlanetDispatch(null, null, null));
        roomPanel = rememberRooms;
        userPanel = rememberUser;
        menuPanel = rememberSmiles;
        chatPanel = rememberScroll;
        browserPanel = rememberInput;

        actionPanel = new PlanetActionPanel(this, rootView, new ParentHolder(this));
        miniInfo = new ui.planet.MiniInfoPanel(this, findViewById(R.id.mini_info_root), new galaxy.planet.bridge.PlanetIntCallback(this));
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation, the fragment manager already holds the fragment under its tag, and
        // reusing it avoids a second copy.
        balanceFragment = (BalanceFragment) fm.findFragmentByTag("balance");
        if (balanceFragment == null) {
            balanceFragment = new BalanceFragment();
            fm.beginTransaction().replace(R.id.drawer_panel, balanceFragment, "balance").commit();
        }
        // The drawer menu is read from the local database synchronously on the main thread, before
        // any session exists.
        navigationMenu = new NavMenuAdapter(this, loadAddons(), "");
        balanceFragment.setMenuAdapter(navigationMenu);
        drawerFragment = balanceFragment;
        balanceFragment.setMenuListener(new PlanetMenuCallbacks(this));
        balanceFragment.setPlanetListener(this);
        new AdvertisingIdTask(this).execute();

        // Kept until the service is bound, because handleIntent needs the client.
        pendingIntent = getIntent();
        Intent service = new Intent(this, SvGalaxy.class).setAction("me.zennovex.galaxy.background");
        // Started as well as bound, so the service keeps running after onDestroy unbinds.
        startService(service);
        bindService(service, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(intent);
        pendingIntent = intent;
        // Before binding, the intent waits in pendingIntent, and onServiceConnected runs it.
        if (session != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        actionPanel.applyPreferences();
        // Before binding there is no session to tell; onServiceConnected reads chatVisible from
        // the lifecycle instead.
        if (session != null) {
            session.setForeground(true);
            session.chatVisible = true;
            // Sends the service the ack_new_mentions action each time the screen resumes with a
            // session.
            startService(new Intent(this, SvGalaxy.class).setAction("me.zennovex.galaxy.ack_new_mentions"));
        }
    }

    @Override
    protected void onPause() {
        if (session != null) {
            session.setForeground(false);
            session.chatVisible = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
        // The client's adapter is cleared only when it is this screen's list adapter, so a newer
        // screen that bound its own keeps it.
        if (client != null && client.messageAdapter != null && client.messageAdapter == chatAdapter()) {
            client.messageAdapter = null;
        }
        actionPanel.detach();
        // Unbinds only if the binder arrived; the service was started too, so it keeps running.
        if (serviceBinder != null) {
            unbindService(this);
        }
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }

    // == service ==

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        serviceBinder = (GalaxyBinder) binder;
        // client and session are always set together, and onNewConnection later replaces both.
        session = client = serviceBinder.getService().getSession();
        // Events are moved to the main thread before PlanetStateListener sees them, so its
        // handlers may touch views.
        client.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new PlanetStateListener(this));
        subscription = loadFailure;
        // onResume may have run before the binding, when there was no session to tell, so
        // visibility is read from the lifecycle here.
        client.chatVisible = getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
        bindMessageAdapter();
        if (planetFragment != null) { // the scene fragment came first: the live session's scene
            resyncScene();
        }
        if (client.pendingEvents.size() > 0) { // events that came before this screen
            showOfferBadge();
        }
        if (pendingIntent != null) {
            handleIntent(pendingIntent);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the binder is dropped; client keeps the last session object.
        serviceBinder = null;
    }

    /** join / recovery start a session, return and none reuse it, browser opens its page. */
    final void handleIntent(Intent intent) {
        // Cleared first, so an intent is handled once even if onNewIntent and onServiceConnected
        // both reach it.
        pendingIntent = null;
        // The "action" extra takes precedence over the intent's own action.
        String action = intent.getStringExtra("action");
        if (action == null) {
            action = intent.getAction();
        }
        if ("join".equals(action) || "recovery".equals(action)) {
            boolean recovery = "recovery".equals(action);
            // -1 when the extra is missing.
            int id = intent.getIntExtra("id", -1);
            if (!recovery && client.isOpen() && client.userId == id) { // the open session's user: its scene (a join from the astral screen) and the intent's page or text
                syncMessages();
                if (planetFragment != null) {
                    resyncScene();
                }
                showExtras(intent);
                return;
            }
            if (client.isOpen()) {
                restarting = true; // the logout event of this close is not the user's
                client.close();
            }
            // A recovery starts without an id; AUTH_OK then fills in the recovered account's id,
            // password and nick.
            client.userId = recovery ? -1 : id;
            client.password = intent.getStringExtra("pwd");
            client.name = intent.getStringExtra("name");
            // A plain join clears any old recovery code, so LOGIN is used.
            client.recoveryCode = recovery ? intent.getStringExtra("recovery") : null;
            if (recovery) {
                // The account the login cache held before the recovery; showAuthError puts it back
                // if the recovery is refused.
                historyId = intent.getStringExtra("historyId");
                historyPwd = intent.getStringExtra("historyPwd");
            }
            userId = client.userId;
            // Only a client with no host yet takes the address; later sessions keep the host and
            // port already set.
            if (client.host == null) {
                // the server scheme's first chat endpoint and its first port
                model.ChatEndpoint chat = ((GalaxyApplication) getApplication()).getDataManager().getSchemeCache().getChats().get(0);
                client.host = chat.getAddr();
                client.port = chat.getPorts().get(0).getPort();
            }
            // Called before start(), so the planet is only remembered here, and the login answer
            // sends the JOIN.
            client.join(0, "Galaxy");
            // start() blocks on the connect, so it runs off the main thread.
            new Thread(() -> {
                try {
                    client.start();
                } catch (Exception e) {
                    // A failed first connect throws before any reader exists, so the client does
                    // not retry it; the message is posted to the main thread.
                    uiHandler.post(this::onServerUnavailable);
                }
            }).start();
            // The url and the push text are shown at once, without waiting for the login to
            // finish.
            showExtras(intent);
        } else if ("browser".equals(action)) {
            syncMessages();
            openInBrowser(intent.getStringExtra("url"), true);
        } else {
            // return, or no action: the live session is kept
            userId = client.userId;
            syncMessages();
        }
    }

    /** The page (url) and the push message's text (full_text) that came with a join. */
    private void showExtras(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url != null) {
            openInBrowser(url, true);
        }
        if (intent.getStringExtra("full_text") != null) { // the push message that opened the screen
            showMessage(null, intent.getStringExtra("full_text"));
        }
    }

    /** Shows the chat lines the client received since the last look. */
    final void syncMessages() {
        // Does nothing until both the session and a chat view exist; attachChat calls it again
        // once there is a view.
        if (client == null || chatView == null) {
            return;
        }
        ArrayList<ChatMessage> lines = new ArrayList<>();
        synchronized (client.cacheLock) {
            // A count beyond the list's size means the list is not the one that was counted, for
            // example after the session was replaced, so every line is shown again from the start.
            if (shownMessages > client.messageList.size()) {
                shownMessages = 0;
            }
            lines.addAll(client.messageList.subList(shownMessages, client.messageList.size()));
            shownMessages = client.messageList.size();
        }
        for (ChatMessage m : lines) {
            chatView.addMessage(m);
        }
    }

    /** The chat list's adapter, or null before the chat panel is shown. */
    final app.chat.MessageAdapter chatAdapter() {
        // Looked up by id on each call; null when the list is missing or holds another adapter
        // type.
        android.widget.ListView list = findViewById(R.id.chat);
        return list != null && list.getAdapter() instanceof app.chat.MessageAdapter ? (app.chat.MessageAdapter) list.getAdapter() : null;
    }

    /** The client pushes its chat lines to the chat list's adapter (FlushRunnable, MessageListCallback). */
    final void bindMessageAdapter() {
        if (client != null && chatAdapter() != null) {
            client.messageAdapter = chatAdapter();
            // Catches up on the lines that came before the adapter was bound.
            syncMessages();
        }
    }

    static void handleUpdateMessage(AcGalaxyPlanet p) {
        p.syncMessages();
        // Queues the next 60188 one second later, so once started the chat keeps being read every
        // second.
        p.updateHandler.sendEmptyMessageDelayed(60188, 1000);
    }

    public void reconnect() {
        // The reconnect is asked of the service by intent action, not of the client directly.
        startService(new Intent(this, SvGalaxy.class).setAction("me.zennovex.galaxy.reconnect"));
    }

    /** The session's join had failed when the screen subscribed: it reconnects. */
    public void handleLoadFailure() {
        reconnect();
    }

    /** Once the exit confirmation (if shown) has closed, ExitDismissListener ends the session and opens the login screen. */
    public void exit() {
        closeDialog("confirmation", new ExitDismissListener(this));
    }

    /** Closes the dialog shown under this tag, and the listener runs as it closes (at once when none is shown). */
    final void closeDialog(String tag, android.content.DialogInterface.OnDismissListener listener) {
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        android.app.Dialog dialog = shown instanceof DialogFragment ? ((DialogFragment) shown).getDialog() : null;
        // Only a dialog that is actually showing gets the listener; otherwise the listener runs at
        // once with a null or hidden dialog, so the follow-up happens either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(listener);
            dialog.dismiss();
        } else {
            listener.onDismiss(dialog);
        }
    }

    // == chat panel (PageActionHandler) ==

    public PlanetActionPanel getChatController() {
        return actionPanel;
    }

    @Override
    public void attachChat(ChatFragment chat) {
        chatView = chat;
        // Looks in the chat's own view first, then in the window.
        inputView = messageInput = chat.getView() != null
                ? (EditText) chat.getView().findViewById(R.id.input) : findViewById(R.id.input);
        if (inputView == null) { // called from the chat's onCreateView: its view joins the window just after
            uiHandler.post(() -> inputView = messageInput = findViewById(R.id.input));
        }
        // Posted, so it runs after the chat's view has joined the window and the list can be
        // found.
        uiHandler.post(this::bindMessageAdapter);
        textListener = chat::insertText;
        keyboardListener = chat::updateSmileIcon; // the keyboard icon while the smile panel covers the keyboard
        // A new chat view starts empty, so every line is handed over again.
        shownMessages = 0;
        syncMessages();
    }

    @Override
    public void onInputChanged(int replyUserId, String text) {
        // Blank or null text never reaches the client.
        if (client != null && text != null && !text.trim().isEmpty()) {
            client.sendInput(text, 0, false);
        }
    }

    @Override
    public void notifyTyping(int uid) {
    }

    /** The smile button: over the open keyboard the smile panel opens or closes, else the smile box opens. */
    @Override
    public void onInputClicked(ChatFragment chat) {
        if (smilePopup.isShowing()) {
            closeBox();
            chat.updateSmileIcon(false);
            // The input's focus is handled on a later main-thread turn, after the dismissal.
            new Handler(Looper.getMainLooper()).post(new FocusInputRunnable(this));
        } else if (lastKeyboardHeight > minKeyboardHeight) {
            smilePopup.setHeight(lastKeyboardHeight);
            smilePopup.showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 0);
            chat.updateSmileIcon(true);
            bottomMode = 1;
        } else {
            ui.planet.SmileDialogFragment box = new ui.planet.SmileDialogFragment();
            box.setListener(new PlanetInputListener(this));
            box.show(getSupportFragmentManager(), "smileBox");
        }
    }

    @Override
    public void onChatTouched() {
        hidePanels();
    }

    @Override
    public void closeChat() {
        closeConversation();
    }

    @Override
    public void selectUser(int uid, boolean reply) {
        if (chatView != null && reply) {
            // For an unknown id, users.get returns null, and startReply gets that null as the
            // nick.
            chatView.startReply(uid, client.users.get(uid));
        }
    }

    @Override
    public void onMessageLongClick(ChatMessage message, int position) {
    }

    @Override
    public void onInfoClick() {
        actionPanel.showInfo();
    }

    @Override
    public void onHomeLeftClick() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void dispatch() {
        showMenu(findViewById(R.id.planet_menu));
    }

    /** action_move: enters move mode (the own avatar in the middle), its second tap moves it to the spot. */
    @Override
    public void hide() {
        hidePanels();
        if (planetFragment == null) {
            return;
        }
        // The second tap commits the spot; the first enters the mode through applyViewMode.
        if (moving) {
            planetFragment.commitSelection();
        } else {
            planetFragment.applyViewMode();
        }
        // Without a scene the mode never flips, because the method has already returned above.
        moving = !moving;
        findViewById(R.id.action_move_cancel).setVisibility(moving ? View.VISIBLE : View.GONE);
    }

    /** action_move_cancel: leaves move mode. */
    @Override
    public void show() {
        // Outside move mode, nothing changes.
        if (planetFragment != null && moving) {
            planetFragment.clearMode();
            moving = false;
            findViewById(R.id.action_move_cancel).setVisibility(View.GONE);
        }
    }

    @Override
    public void startProfile() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void onActionClick() {
        dispatch();
    }

    public void onInputFieldClick() {
        hidePanels();
    }

    public void insertTag(String tag, boolean reply) {
        if (inputView != null) {
            // A selection start of -1 (no cursor) inserts at the front.
            inputView.getText().insert(inputView.getSelectionStart() < 0 ? 0 : inputView.getSelectionStart(), tag);
        }
    }

    public void closeConversation() {
        if (chatView != null) {
            chatView.clearReply();
        }
    }

    public void hidePanels() {
        if (smilePopup != null) {
            smilePopup.dismiss();
        }
        bottomMode = 0;
    }

    public void clearBottom() {
        bottomMode = 0;
    }

    public void closeBox() {
        // Unlike hidePanels, this has no null check; onCreate always creates smilePopup.
        smilePopup.dismiss();
        bottomMode = 0;
    }

    public void setInputState(String state) {
        // Any value other than "inactive", null included, gives 1.
        mode = "inactive".equals(state) ? 0 : 1;
    }

    public static int getMode(AcGalaxyPlanet p) {
        return p.mode;
    }

    public static int getBottomMode(AcGalaxyPlanet p) {
        return p.bottomMode;
    }

    public static void updateSelection(AcGalaxyPlanet p, int start, int length) {
        if (p.inputView != null && start >= 0 && start <= p.inputView.length()) {
            p.inputView.setSelection(start);
        }
    }

    // == layout ==

    public static void setKeyboardHeight(AcGalaxyPlanet p, int height) {
        keyboardHeight = height;
    }

    public static int getLayoutCount(AcGalaxyPlanet p) {
        return layoutCount;
    }

    public static void updateScreenSize(AcGalaxyPlanet p) {
        layoutCount++;
        p.forceMetricsUpdate = false;
    }

    // == menus ==

    /** The action bar menu: the client's addon items in a popup, Exit below them. */
    public void showMenu(View anchor) {
        searchAnchor = anchor;
        popupMenu.setAnchorView(anchor);
        popupMenu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
        // Top-level items (parent 0) from the session, or an empty list before binding.
        popupMenu.setAdapter(newMenuAdapter(client == null ? new ArrayList() : client.getMenuItems(0)));
        popupMenu.setOnItemClickListener(new PopupMenuItemClickListener(this, popupMenu));
        // The row layout is inflated for its styled text view, which is then taken off its
        // inflated parent, because a view that has a parent cannot be given to another container.
        android.widget.TextView exit = (android.widget.TextView) getLayoutInflater().inflate(R.layout.ad_popupmenuitem_view, null)
                .findViewById(R.id.slidemenuitem_text);
        ((android.view.ViewGroup) exit.getParent()).removeView(exit);
        exit.setText(R.string.planet_exit);
        exit.setOnClickListener(v -> {
            popupMenu.dismiss();
            showExitDialog();
        });
        // The exit row becomes the popup's prompt, placed below the items.
        popupMenu.setPromptView(exit);
        popupMenu.setPromptPosition(GalaxyPopupMenu.POSITION_PROMPT_BELOW);
        // Pushed so that onMenuAddon finds it as the parent of a submenu.
        popupStack.add(popupMenu);
        popupMenu.show();
    }

    /** A folder's entries in a submenu over its parent; PopupMenuDismissListener closes both. */
    final void showSubMenu(GalaxyPopupMenu parent, MenuAddonItem folder) {
        // The parent popup is passed to the new one, and its anchor is reused, so the submenu
        // opens where the parent was.
        GalaxyPopupMenu menu = new GalaxyPopupMenu(new android.view.ContextThemeWrapper(this, R.style.GalaxyTheme), parent);
        menu.setAnchorView(parent.getAnchorView());
        menu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
        // folder.id is the parent id of the entries shown.
        menu.setAdapter(newMenuAdapter(client.getMenuItems(folder.id)));
        menu.setOnItemClickListener(new PopupMenuItemClickListener(this, menu));
        menu.setOnDismissListener(new PopupMenuDismissListener(this));
        popupMenuStack.add(menu);
        menu.show();
    }

    /** A page's own menu (BrowserMenuAdapter rows) in a popup; a row runs its action (PopupMenuItemClickListener2 → performAction). */
    final void showPageMenu(View anchor, ArrayList<BrowserMenuItem> items) {
        GalaxyPopupMenu menu = new GalaxyPopupMenu(new android.view.ContextThemeWrapper(this, R.style.GalaxyTheme), null);
        menu.setAnchorView(anchor);
        menu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
        menu.setAdapter(new app.chat.BrowserMenuAdapter(3, this, items));
        menu.setOnItemClickListener(new PopupMenuItemClickListener2(this, menu));
        // Dismissed through the same PopupDismissListener as the main menu.
        menu.setOnDismissListener(new PopupDismissListener(this));
        popupStack.add(menu);
        menu.show();
    }

    /** The popup menus' rows (MenuAdapter type 3), "%s" standing for the user's nick. */
    final app.chat.MenuAdapter newMenuAdapter(ArrayList items) {
        // Falls back to client.name while the user is not yet in users, and to an empty string
        // without a session.
        String nick = client == null ? null : client.users.get(client.userId, client.name);
        return new app.chat.MenuAdapter(3, this, items, nick == null ? "" : nick);
    }

    /** Confirms the exit; a positive answer closes the session and opens the login screen. */
    public void showExitDialog() {
        // Tagged "confirmation" with id 1, which onToggle turns into exit(), and exit() closes
        // this dialog first.
        ConfirmDialogFragment.newInstance(getString(R.string.planet_exit), getString(R.string.planet_exit_text),
                false, null, 1).show(getSupportFragmentManager(), "confirmation");
    }

    /** The confirmation dialogs' OK: 0 closes a message (PlanetDialogDismissListener), 1 exits, 2 runs the action waiting for its confirmation. */
    @Override
    public void onToggle(int id, boolean checked) {
        if (id == 0) {
            closeDialog("msgbox", new PlanetDialogDismissListener(this));
        } else if (id == 1) {
            exit();
        } else if (id == 3) { // the storage permission's rationale (browser panel message 14112017)
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 671);
        } else if (id == 2 && pendingAction != null) {
            ActionModel action = pendingAction;
            pendingAction = null;
            performAction(action, null);
        }
    }

    /** A menu entry's action: get opens its page, join joins its planet, post sends it to the server. */
    @Override
    public void performAction(ActionModel action, ConfirmationModel confirmation) {
        if (action == null) {
            return;
        }
        // With a confirmation, the action waits in pendingAction, replacing any earlier one never
        // confirmed, and the dialog's OK comes back as onToggle with id 2.
        if (confirmation != null) {
            pendingAction = action;
            ConfirmDialogFragment.newInstance("", confirmation.ktml, false, confirmation.okButtonText, 2)
                    .show(getSupportFragmentManager(), "confirmation");
            return;
        }
        if ("get".equals(action.method)) {
            // A history of "0" opens without keeping the page before; any other value, null
            // included, keeps it.
            openInBrowser(action.value, !"0".equals(action.history));
        } else if ("join".equals(action.method)) {
            client.join(0, action.value);
        } else if (client != null) {
            // Any other method sends the value as a raw line at once, not through the queue.
            client.sendCommand(action.value);
        }
    }

    @Override
    public boolean onMenuItemSelected(int uid, int type, MenuAddonItem item) {
        openMenuItem(uid, currentPage, type, item);
        return true;
    }

    public void openMenuItem(int uid, String page, int type, MenuAddonItem item) {
        if (item == null) {
            return;
        }
        // The type picks the handling: 0 a folder, 1 a page, 4 with action "24" an input dialog,
        // and anything else a command to uid.
        switch (type) {
            case 0:
                // a folder: its items in the bottom-sheet menu, which reports the chosen one to onMenuItemSelected
                if (client != null) {
                    ui.planet.MenuSheetFragment sheet = new ui.planet.MenuSheetFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("title", item.text != null && !item.text.isEmpty());
                    args.putString("titleText", item.text);
                    // The sheet gets the folder's children, the user's nick (or an empty string)
                    // and id, and a title only when the folder has text.
                    args.putParcelableArrayList("adapter", client.getMenuItems(item.id));
                    args.putString("user", client.users.get(uid, ""));
                    args.putInt("userId", uid);
                    sheet.setArguments(args);
                    sheet.show(getSupportFragmentManager(), "dialogMenu");
                }
                break;
            case 1:
                // a page, as the user: the drawer passes 1 where AcAstral passes the user's own id
                if (client != null) {
                    // From the drawer uid is 1, so the page opens as client.userId; a menu on user
                    // 57 opens it for 57. openInBrowser runs prepareUrl again, which leaves an
                    // http address unchanged.
                    openInBrowser(new app.menu.CredentialUrlBuilder(client.password, client.userId, uid > 1 ? uid : client.userId)
                            .appendCredentials(prepareUrl(item.action)), true);
                }
                break;
            case 4:
                if ("24".equals(item.action)) {
                    // The dialog's text goes to PlanetMenuActions instead of being sent as a
                    // command.
                    showInput(item.text, new PlanetMenuActions(this));
                    break;
                }
                // fall through: other type-4 items are commands
            default:
                if (client != null) {
                    // Queued as "OBJ_CMD <uid> <action>".
                    client.sendCommand(uid, item.action);
                }
        }
    }

    public void openAddon(int uid, String page, int type, MenuAddonItem item) {
        openMenuItem(uid, page, type, item);
    }

    /** An entry of the action bar menu (PopupMenuItemClickListener): a folder opens as a submenu. */
    public void onMenuAddon(int type, MenuAddonItem item) {
        // Only a folder opened from a popup becomes a submenu; with no popup on the stack or no
        // session, a folder falls through to openMenuItem's bottom sheet.
        if (type == 0 && client != null && !popupMenuStack.isEmpty()) {
            // The most recently shown popup is the parent.
            GalaxyPopupMenu parent = popupMenuStack.peekLast();
            uiHandler.post(() -> showSubMenu(parent, item)); // once the listener has closed the parent
            return;
        }
        // The screen's own userId is the target.
        openMenuItem(userId, currentPage, type, item);
    }

    /** A search entry (type 9) asks for the page address to open (PlanetUrlCallback). */
    public void onSearchAddon(View anchor, int type, MenuAddonItem item, View view) {
        showInput(item.text, new PlanetUrlCallback(this));
    }

    public static void rememberMenuItem(AcGalaxyPlanet p, MenuAddonItem item) {
        // A null item clears currentPage.
        p.currentPage = item == null ? null : item.action;
    }

    public void toggleEmotions() {
    }

    public void selectItem(int index, String value) {
        if (client != null && value != null) {
            // The index goes to sendInput as its menu index.
            client.sendInput(value, index, false);
        }
    }

    public void setParam(String key, String value) {
        // The key is the product and the value its extra, as selectPlanet reads them.
        selectPlanet(key, value);
    }

    public void showPopup(View anchor, String text, int x, int y, int duration) {
    }

    // == drawer ==

    // The drawer header (BalanceFragment): profile, balance and settings open addon items 10, 11 and 12 (PlanetMenuActions).
    @Override
    public void onClicked() {
        new PlanetMenuActions(this).onFirstAddonClick();
    }

    @Override
    public void onBalanceClick() {
        new PlanetMenuActions(this).onSecondAddonClick();
    }

    /** The settings icon: the server's settings item 12 where it gives one, else the app's settings. */
    @Override
    public void onButtonClick() {
        if (client != null && client.findMenuItem(12) != null) {
            new PlanetMenuActions(this).onThirdAddonClick();
        } else {
            startActivity(new Intent(this, AcSettings.class));
        }
    }

    public void onDrawerMoved() {
        drawerOpen = drawerVisible;
    }

    public void updateDrawerMenu() {
        drawerOpen = drawer.isDrawerOpen(GravityCompat.START);
    }

    public void dismissOverlays() {
        // The flag is reset even when no popup was ever built.
        if (hintShown && hintPopup != null) {
            hintPopup.dismiss();
        }
        hintShown = false;
    }

    // == browser panel ==

    public void openUrl(String url, boolean history) {
        openInBrowser(url, history);
    }

    public void openPage(String url, boolean history) {
        openInBrowser(url, history);
    }

    public static void setCurrentPage(AcGalaxyPlanet p, String page) {
        p.currentPage = page;
    }

    /** Opens the url in the browser panel over the chat; a shown panel loads it, keeping the page before when history is asked. */
    public void openInBrowser(String url, boolean history) {
        if (url == null) {
            return;
        }
        // The raw url is kept for reload; prepareUrl runs on every open.
        pageUrl = url;
        Fragment shown = getSupportFragmentManager().findFragmentByTag("browser");
        // Reused only if the fragment is attached and its panel is visible; after a close, the
        // hidden panel gets a fresh fragment.
        if (shown instanceof BrowserFragment && shown.isAdded() && findViewById(R.id.browser_panel).getVisibility() == View.VISIBLE) {
            ((BrowserFragment) shown).openUrl(prepareUrl(url), history);
            return;
        }
        BrowserFragment browser = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("URL", prepareUrl(url));
        browser.setArguments(args);
        findViewById(R.id.browser_panel).setVisibility(View.VISIBLE);
        // commitAllowingStateLoss can run after the activity's state is saved, where commit()
        // would throw; the change may then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.browser_panel, browser, "browser").commitAllowingStateLoss();
    }

    /** A page's form post (openPost, postForm, hrefPost): the browser panel posts the form's fields to the url. */
    public void postUrl(String url, List data, boolean history) {
        if (url == null) {
            return;
        }
        pageUrl = url;
        // Only KeyValuePart entries count, and a repeated key keeps its last value; the fields
        // travel as one JSON object under "postparams".
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (Object part : data) {
            if (part instanceof app.menu.KeyValuePart) {
                fields.put(((app.menu.KeyValuePart) part).getKey(), ((app.menu.KeyValuePart) part).getValue());
            }
        }
        // A post always makes a new fragment, even over a panel that is already shown.
        BrowserFragment browser = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("URL", prepareUrl(url));
        args.putString("postparams", new org.json.JSONObject(fields).toString());
        browser.setArguments(args);
        findViewById(R.id.browser_panel).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.browser_panel, browser, "browser").commitAllowingStateLoss();
    }

    /** A page's menu (MenuItem2 entries) as the items of MenuDialogFragment2. */
    static ArrayList<BrowserMenuItem> toMenuItems(AcGalaxyPlanet p, List list) {
        ArrayList<BrowserMenuItem> items = new ArrayList<>(list.size());
        // Every element must be a MenuItem2, or the loop throws ClassCastException; a missing
        // confirmation stays null, so the action runs without asking.
        for (MenuItem2 item : (List<MenuItem2>) list) {
            items.add(new BrowserMenuItem(item.getText(), item.getIcon(), new ActionModel(item.getAction()),
                    item.getConfirmation() == null ? null : new ConfirmationModel(item.getConfirmation())));
        }
        return items;
    }

    @Override
    public PageView getPageView() {
        return pageCallbacks;
    }

    /** The mini info sheet reports its state (MiniInfoSheetCallback through PlanetIntCallback). */
    public static Object handleIntCallback(AcGalaxyPlanet p, int state) {
        p.miniInfoState = state;
        return kotlin.Unit.INSTANCE;
    }

    // The page services of the panels' browsers (MiniInfoPanel), as AcAstral hands them on.
    @Override
    public app.webview.PageLoader provideKtmlRepository() {
        return ((GalaxyApplication) getApplication()).getSyncManager();
    }

    @Override
    public app.ktml.KtmlSource provideKtmlSource() {
        return ((GalaxyApplication) getApplication()).getHttpClient();
    }

    @Override
    public app.storage.StorageRepository provideStorageRepository() {
        return ((GalaxyApplication) getApplication()).getCacheManager();
    }

    @Override
    public app.webfiles.WebFilesRepository provideWebFilesRepository() {
        return ((GalaxyApplication) getApplication()).getAdManager();
    }

    @Override
    public app.menu.TipsProvider provideTipsProvider() {
        return this;
    }

    // The host types the page dialogs and sheets look for (as AcAstral gives them).
    @Override
    public app.menu.Tips getTips() {
        // Null before binding, and until the session's first tips read has finished.
        return client == null ? null : client.tips;
    }

    @Override
    public me.zennovex.galaxy.DeviceInfoSource getGalaxy() {
        return ((GalaxyApplication) getApplication()).getDeviceInfo();
    }

    /** A page's confirmation (PlanetActionHandler.onRegister) was answered: OK true, Cancel false. */
    @Override
    public void onFolded(boolean folded) {
        // Taken and cleared first, so a second answer finds nothing and the callback runs once.
        OneArgFunction callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.invoke(folded);
        }
    }

    /** A page's "quit" command. */
    @Override
    public void onExit() {
        exit();
    }

    @Override
    public app.network.StaticPart getStaticHeaders() {
        return ((GalaxyApplication) getApplication()).getAppInfo();
    }

    @Override
    public app.network.DynamicPartSource getDynamicHeaders() {
        return ((GalaxyApplication) getApplication()).getAppSettings();
    }

    @Override
    public app.menu.Credential getCredential() {
        // Before binding this is the empty credential; afterwards it is the session's id and
        // password as they are at the time of the call.
        return client == null ? app.menu.Credential.Companion.getEMPTY() : new app.menu.Credential(client.userId, client.password);
    }

    public String prepareUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("file:")) {
            url = "https://" + url;
        }
        return url;
    }

    public void reload(Object unused) {
        // Opened without history, so the page is not stacked on itself.
        if (pageUrl != null) {
            openInBrowser(pageUrl, false);
        }
    }

    public void refreshPlanet(Object unused) {
        reload(unused);
    }

    public Object refresh() {
        reload(null);
        return null;
    }

    public void showContent(Object unused) {
        findViewById(R.id.browser_panel).setVisibility(View.VISIBLE);
    }

    public void retry() {
        reload(null);
    }

    /** A notice from the page: its count shows as the toolbar's subtitle badge. */
    public void showRequestInfo(int code, Integer count, String path, String token, String host) {
        if (getSupportActionBar() != null) {
            // A count above zero shows as the subtitle, and null or zero clears it; onDisconnect
            // uses the same subtitle for "connecting", so either can replace the other.
            getSupportActionBar().setSubtitle(count != null && count > 0 ? String.valueOf(count) : null);
        }
    }

    public void showNotice(int code, Integer count, String path, String token, String host) {
        showRequestInfo(code, count, path, token, host);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /** The page's billing entry ("product;extra"): the server's can-buy check (98769) comes first. */
    public void selectPlanet(String product, String extra) {
        // Remembered for the billing steps that follow.
        pendingProductId = product;
        NetworkClient net = ((GalaxyApplication) getApplication()).getDataManager();
        // Built once, with the user id as it was on the first call.
        if (billingHelper == null) {
            billingHelper = new BillingManager(this, billingHandler, net, new ArrayList(), String.valueOf(userId), new PlanetRequestMapper(this));
        }
        BillingUtils.requestCancel(net, product, String.valueOf(userId), billingHandler);
    }

    // == dialogs ==

    /** Runs a ";"-separated list of dismiss actions: showStackMsg, close, old_close. */
    public void runDismissAction(String actions) {
        if (actions == null) {
            return;
        }
        // Actions run left to right, and unknown names are ignored; "close;showStackMsg" closes
        // the browser panel, then shows the next waiting dialog.
        for (String a : actions.split(";")) {
            if ("showStackMsg".equals(a)) {
                // Dropped to false first, so it stays false when the queue is empty.
                messageShown = false;
                DialogFragment next = pendingMessages.poll();
                if (next != null) {
                    messageShown = true;
                    next.show(getSupportFragmentManager(), "dialogMessage");
                }
            } else if ("close".equals(a) || "old_close".equals(a)) {
                Fragment browser = getSupportFragmentManager().findFragmentByTag("browser");
                if (browser != null) {
                    // The fragment is removed, and the panel and its progress are hidden; the
                    // activity's title and a toolbar with no tap menu come back.
                    getSupportFragmentManager().beginTransaction().remove(browser).commitAllowingStateLoss();
                }
                findViewById(R.id.browser_panel).setVisibility(View.GONE);
                findViewById(R.id.browser_progress).setVisibility(View.GONE);
                getSupportActionBar().setTitle(getTitle());
                findViewById(R.id.galaxy_toolbar).setOnClickListener(null);
            }
        }
    }

    /** Back closes what is open first: the mini info sheet, the drawer, then the browser panel's page before, then the panel. */
    @Override
    public void onBackPressed() {
        if (miniInfo.isActive()) {
            miniInfo.hidePanel();
            return;
        }
        // Runs even when the sheet was not active, and back goes on to the drawer check.
        miniInfo.hideIfCollapsed();
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment browser = getSupportFragmentManager().findFragmentByTag("browser");
        if (browser instanceof BrowserFragment && findViewById(R.id.browser_panel).getVisibility() == View.VISIBLE) {
            // goBack() returning false means there is no page before, so the whole panel closes.
            if (!((BrowserFragment) browser).goBack()) {
                runDismissAction("close");
            }
            return;
        }
        // The system's back runs only when none of this screen's layers is open.
        super.onBackPressed();
    }

    public void runDismissActions(String actions) {
        runDismissAction(actions);
    }

    public void onDialogDismissed(String actions) {
        runDismissAction(actions);
    }

    public void onMenuDismissed(String actions) {
        runDismissAction(actions);
    }

    public void resumeAfterDialog() {
        syncMessages();
    }

    /** An input dialog; its text goes to the callback (PlanetMenuActions: to the server, PlanetUrlCallback: a page to open). */
    public void showInput(String title, galaxy.planet.bridge.InputCallback callback) {
        me.zennovex.galaxy.fragments.InputDialogFragment dialog = new me.zennovex.galaxy.fragments.InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        dialog.setCallback(callback);
        dialog.show(getSupportFragmentManager(), "dialogInput");
    }

    // == planet scene ==

    public Pair<String, String> getOwnerInfo(int id, int type) {
        String nick = client == null ? null : client.users.get(id);
        // An unknown user gives an empty nick, and the second part is always "-".
        return new Pair<>(nick == null ? "" : nick, "-");
    }

    public void onActionPanelDetached() {
    }

    /** The offer's time left as the badge shows it: "m:ss", or "h:mm:ss" from an hour on; 0:00 once expired. */
    static String formatTimeLeft(long millis) {
        // Negative time is clamped to zero, and millis are cut to whole seconds: 59999 ms gives
        // "0:59", and 3725000 ms gives "1:02:05". Locale.US keeps ASCII digits whatever the device
        // language.
        long sec = Math.max(0, millis / 1000);
        return sec >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                : String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
    }

    /** The offer's countdown ended: the next offer starts a new one. */
    static void onOfferExpired(AcGalaxyPlanet p) {
        p.offerTimer = null;
    }

    /** The timed-offer badge: a frame for each pending event, its picture with the countdown (OfferImageTarget), else the events icon (PlanetFrameTarget). */
    final void showOfferBadge() {
        android.widget.ImageView badge = findViewById(R.id.offer_badge);
        // A new animation replaces the old one on each call, so frames from earlier calls are
        // dropped.
        offerBadge = new android.graphics.drawable.AnimationDrawable();
        badge.setImageDrawable(offerBadge);
        // 32 dp in pixels: at a density of 2.0, a 64 px square.
        int size = Math.round(32 * iconSize);
        for (int i = 0; i < client.pendingEvents.size(); i++) {
            app.chat2.TimedOffer offer = client.pendingEvents.valueAt(i);
            // Expired offers get no frame; when no offer is live, the badge keeps whatever
            // visibility it had.
            if (offer.expiresAt > System.currentTimeMillis()) {
                if (offer.icon != null) {
                    // Glide loads asynchronously, so each frame is added later, as its load
                    // finishes.
                    com.bumptech.glide.Glide.with(this).asBitmap().load(offer.icon)
                            .into(new OfferImageTarget(this, offer, offerBadge, size, size));
                } else {
                    com.bumptech.glide.Glide.with(this).asBitmap().load(R.drawable.ic_notification_event)
                            .into(new PlanetFrameTarget(this, offerBadge, size, size));
                }
                // The description ends up as the last live offer's title.
                badge.setContentDescription(offer.title);
                badge.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The browser panel's page finished loading (PlanetDelegateCallback): the panel shows it. */
    static void onTipsLoaded(AcGalaxyPlanet p) {
        p.showContent(null);
    }

    public static boolean isOwnPlanet(AcGalaxyPlanet p) {
        // A planet counts as the user's own when its id equals the user's id.
        return p.client != null && p.client.planetId == p.userId;
    }

    public static boolean isToggleEnabled(AcGalaxyPlanet p) {
        return isOwnPlanet(p);
    }

    @Override
    public void onPlanetSelected(PlanetData planet) {
        isLoaded = true;
        // The planet data must be the PlanetFragment, or the cast throws ClassCastException.
        planetFragment = (PlanetFragment) planet;
        resyncScene();
    }

    /** The scene again from the session's store: users, bound objects and their definitions, the own avatar selected. */
    final void resyncScene() {
        ResourceIndex scene = scene();
        // Before the first JOIN there is no store, and the scene stays as it is.
        if (scene == null) {
            return;
        }
        // Order matters: the scene is cleared, users go in, then objects with their type
        // definitions, and last the own avatar is selected, which needs it to be there already.
        planetFragment.reset();
        planetFragment.updateObjects(scene.getNamedPages());
        planetFragment.updateChats(scene.getActivePages(), scene.getGroups());
        planetFragment.setViewMode(client.userId);
    }

    /** The session's scene store, once both the scene and the store are there. */
    private ResourceIndex scene() {
        // Null unless the scene fragment, the session and its store all exist; every scene event
        // below checks it first.
        return planetFragment == null || client == null ? null : client.repository;
    }

    @Override
    public void setPlanetInfo(int id, int type) {
        miniInfo.updateUser(id);
    }

    @Override
    public void onPlanetMoved(int x, int y) {
    }

    @Override
    public void onPlanetHidden() {
    }

    @Override
    public void onPlanetUpdated(int flags) {
    }

    @Override
    public void onCommit(int x) {
        onItemDoubleTap(x);
    }

    @Override
    public void restoreSelection(int id, int type) {
        if (planetFragment != null) {
            planetFragment.selectObject(id);
        }
    }

    @Override
    public void onListChanged() {
    }

    /** The selected item tapped again: its menu (an object's from its definition, a user's from the definitions on the scene). */
    @Override
    public void onItemSelected(int id, int type) {
        ResourceIndex scene = scene();
        if (scene == null) {
            return;
        }
        android.util.SparseArray<MenuAddonItem> menu = new android.util.SparseArray<>();
        String title;
        // Type 2 is an object, and its menu is its definition's object menu.
        if (type == 2) {
            PlanetConfig object = scene.getActivePage(id);
            Group2 def = object == null ? null : scene.getGroup(object.groupId);
            if (def == null) {
                return;
            }
            menu = def.menuesObject;
            title = object.name;
        } else {
            // For a user, the user menus of all definitions on the scene are merged by key, and a
            // key in a later definition replaces the earlier one.
            for (Object def : scene.getGroups()) {
                for (int i = 0; i < ((Group2) def).menuesUser.size(); i++) {
                    menu.put(((Group2) def).menuesUser.keyAt(i), ((Group2) def).menuesUser.valueAt(i));
                }
            }
            title = client.users.get(id, "");
        }
        ArrayList<MenuAddonItem> items = new ArrayList<>();
        // SparseArray keeps its keys sorted, so the sheet lists the items in key order.
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.valueAt(i));
        }
        ui.planet.MenuSheetFragment sheet = new ui.planet.MenuSheetFragment();
        Bundle args = new Bundle();
        args.putBoolean("title", title != null && !title.isEmpty());
        args.putString("titleText", title);
        args.putParcelableArrayList("adapter", items);
        args.putString("user", "");
        args.putInt("userId", id);
        sheet.setArguments(args);
        sheet.show(getSupportFragmentManager(), "dialogMenu");
    }

    /** A double tap at x (or a committed move): the own avatar is to walk there. */
    @Override
    public void onItemDoubleTap(int x) {
        if (client != null) {
            // Written directly through sendCommand rather than queued; nothing is sent before
            // binding.
            client.sendCommand("MOVE " + x);
        }
    }

    // scene events (PlanetEventDispatcher)
    public void joinUser(int uid) {
        // The user's own join shows no notice.
        if (chatView != null && uid != userId && client != null) {
            chatView.showJoinNotice(client.users.get(uid));
        }
        ResourceIndex scene = scene();
        Element user = scene == null ? null : scene.getNamedPage(uid);
        if (user != null) {
            planetFragment.updateObject(user);
            // The own avatar, once drawn, becomes the selected one.
            if (uid == client.userId) {
                planetFragment.setViewMode(uid);
            }
        }
    }

    public void partUser(int uid, String name, String action, int[] colors, int[] positions,
                         String portalImage, int portalArrow, String textbox) {
        if (chatView != null && uid != userId) {
            chatView.showLeaveNotice(name);
        }
        if (scene() != null) {
            // The scene store's entry is removed here; the client removed only the nick from
            // users.
            scene().removeNamedPage(uid);
            planetFragment.applyObjectState(uid, action, colors, positions, portalImage, portalArrow);
        }
    }

    public void awardUser(int uid, int award) {
    }

    public void setUserRating(String aura, int uid, int rating) {
        if (scene() != null) {
            planetFragment.refreshObjectSprites(aura, uid, rating);
        }
    }

    public void setUserRole(String extra, int uid, int role) {
        if (scene() != null) {
            planetFragment.refreshObjectBadge(extra, uid, role);
        }
    }

    public void moveUser(int uid, float position) {
        if (scene() != null) {
            planetFragment.setSpeed(uid, position);
        }
    }

    public void renameUser(int uid, String name) {
        if (scene() != null) {
            planetFragment.setObjectStatus(uid, name);
        }
    }

    public void emotionUser(String text, int uid, int emotion) {
        if (scene() != null) {
            planetFragment.refreshObjectImage(uid, emotion);
        }
    }

    /** The user's look changed: a new Element, so the scene builds its avatar again. */
    public void userNewView(int uid) {
        Element old = scene() == null ? null : scene().getNamedPage(uid);
        if (old != null) {
            // The same nick, position and view id go into a new object, so the scene treats it as
            // a fresh avatar.
            Element user = ChatClient.newUser(uid, old.name, old.posX, old.offset);
            scene().putNamedPage(user);
            planetFragment.updateObject(user);
        }
    }

    public void objAdd(int id) {
        PlanetConfig object = scene() == null ? null : scene().getActivePage(id);
        if (object != null) {
            // obj_add comes after bindPlanet stored the object and its type, so both are found
            // here.
            planetFragment.addChat(object, scene().getGroup(object.groupId));
        }
    }

    public void objDel(int id) {
        if (scene() != null) {
            if (scene().getActivePage(id) != null) {
                scene().removeActivePage(id);
            }
            // The fragment drops the object even when the store had none.
            planetFragment.removeChat(id);
        }
    }

    public void objPosSet(int id, int x, int y) {
        if (scene() != null) {
            planetFragment.setSpriteFrame(id, x, y);
        }
    }

    public void objMove(float x, float y, int id, int time, int type) {
        if (scene() != null) {
            planetFragment.setPosition(x, y, id, time, type);
        }
    }

    public void objStateSet(int id, String state) {
        if (scene() != null) {
            planetFragment.setPlanetText(id, state);
        }
    }

    public void objSpeedSet(int id, float a, float b, float c, float d, int type) {
        if (scene() != null) {
            planetFragment.setSpriteSpecs(id, a, b, c, d, type);
        }
    }

    public void objTypeDel(int type) {
        if (scene() != null) {
            scene().removeGroup(type);
            planetFragment.setFiredPlanet(type);
        }
    }

    public void objChangeUserView(int id) {
        if (scene() != null) {
            planetFragment.updateSelectedObject(scene().getNamedPage(id));
        }
    }

    public void setGradient() {
        if (scene() != null) {
            planetFragment.setGradient(0, scene().getEvents());
        }
    }

    public void newInterier() {
        if (scene() != null) {
            planetFragment.setBodies(scene().rules);
        }
    }

    public void viewScript(int[] views, int id) {
    }

    /** kind 0: a user's views, else an object's. */
    public void addView(int kind, int id, int[] views) {
        if (scene() != null) {
            planetFragment.renderSprites(kind == 0 ? scene().getNamedPage(id) : scene().getActivePage(id), views);
        }
    }

    public void removeView(int kind, int id, int[] views) {
        if (scene() != null) {
            planetFragment.removePlanetSprites(kind == 0 ? scene().getNamedPage(id) : scene().getActivePage(id), views);
        }
    }

    public void setWeather(int type) {
        // With the session's weatherEnabled off, weather events are ignored.
        if (scene() != null && client.weatherEnabled) {
            planetFragment.showEffect(planetPanel, type);
        }
    }

    /** Only the jump limit reaches the scene: double taps at most once every 3 s. */
    public void planetParams(boolean jumpLimit) {
        if (scene() != null) {
            planetFragment.setLocked(jumpLimit);
        }
    }

    public void focus(int id) {
        if (scene() != null) {
            planetFragment.selectObject(id);
        }
    }

    // == status events (PlanetStatusListener, AuthStatusListener) ==

    private void showMessage(String title, String text) {
        if (getSupportFragmentManager().isStateSaved()) {
            return; // stopped behind another screen (the astral one shows its own message box)
        }
        // Tagged "msgbox" with id 0, so OK closes it through onToggle; a null title or text shows
        // as empty.
        ConfirmDialogFragment.newInstance(title == null ? "" : title, text == null ? "" : text,
                false, null, 0).show(getSupportFragmentManager(), "msgbox");
    }

    @Override
    public void onCreatePlanet(boolean created) {
    }

    @Override
    public void onJailed(String text) {
        showMessage(null, text);
    }

    @Override
    public void onUnknownPlanet(String text) {
        if (text == null) { startActivity(new Intent(this, AcAstral.class)); finish(); return; } // the "astral" event
        showMessage(null, text);
    }

    @Override
    public void onBanned(String text) {
        showMessage(null, text);
    }

    @Override
    public void onPlanetClosed(String text) {
        showMessage(null, text);
    }

    @Override
    public void onPlanetOverflow(String text) {
        showMessage(null, text);
    }

    @Override
    public void onTooFast(String planet, String time) {
        // With planet "Mars" and time "30", the string gets "30" for %time% and "Mars" for
        // %planet%; a null fills in as empty.
        showMessage(planet, getString(R.string.CLIENT_TEXT_268).replace("%time%", time == null ? "" : time)
                .replace("%planet%", planet == null ? "" : planet));
    }

    @Override
    public void onImprison(String nick, String sex, String reason) {
        // The nick is the dialog's title, and the reason its text.
        showMessage(nick, reason);
    }

    @Override
    public void onKickMe(String title, String reason) {
        showMessage(title, reason);
    }

    @Override
    public void onGoogleRate(boolean oldVersion) {
        GooglePlayRateDialog dialog = new GooglePlayRateDialog();
        Bundle args = new Bundle();
        args.putInt("uid", userId);
        args.putString("upwd", client.password);
        args.putBoolean("oldversion", oldVersion);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onAddonsUpdate() {
        // Read again from the database on the main thread.
        navigationMenu.setItems(loadAddons());
    }

    /** The drawer's menu entries, as stored in the local database. */
    final ArrayList loadAddons() {
        AppDatabase db = new AppDatabase(this);
        // Opened and closed around the read; the finally closes it even when the read throws.
        db.open();
        try {
            ArrayList addons = db.getAddons();
            // Sorted with MenuAddonItemComparator before the drawer sees it.
            Collections.sort(addons, new MenuAddonItemComparator());
            return addons;
        } finally {
            db.close();
        }
    }

    @Override
    public void showAuthError(String title, String text) {
        showMessage(title, text);
        if (historyId != null && !historyId.isEmpty()) { // a refused recovery: the login cache keeps the account it held
            getSharedPreferences(getString(R.string.sp_main_cache), MODE_PRIVATE).edit()
                    .putString(getString(R.string.sp_main_cache_user_id), historyId)
                    .putString(getString(R.string.sp_main_cache_user_pwd), historyPwd).apply();
            // Cleared, so the old account is put back only once.
            historyId = null;
        }
    }

    @Override
    public void showAuthErrorTitle(String title) {
        showMessage(title, null);
    }

    @Override
    public void showAuthInUse(String title, String text) {
        showMessage(title, text);
    }

    @Override
    public void showAuthInUseTitle(String title) {
        showMessage(title, null);
    }

    @Override
    public void onConnect() {
        // Read from the client, which after a recovery holds the recovered account's id rather
        // than -1.
        userId = client.userId;
        balanceFragment.setNick(client.name);
        if (mode == 2) { // connected again
            mode = 0;
            getSupportActionBar().setSubtitle(null);
        }
        // Sends the service its foreground action on every connect.
        startService(new Intent(this, SvGalaxy.class).setAction("me.zennovex.galaxy.foreground"));
        // Before a JOIN the store may be missing, and resyncScene then returns without changes.
        resyncScene();
    }

    /** The connection is lost: mode 2 (a subscription then reconnects, ActivityCallback) and "connecting" until connect. */
    @Override
    public void onDisconnect() {
        mode = 2;
        getSupportActionBar().setSubtitle(R.string.planet_connecting);
    }

    @Override
    public void onServerUnavailable() {
        showMessage(null, getString(R.string.CLIENT_TEXT_215));
    }

    @Override
    public void onReconnecting() {
        // Shown the same way as a lost connection.
        onDisconnect();
    }

    @Override
    public void onEvent() {
        showOfferBadge();
    }

    /** The service replaced the session: the screen takes the new one and follows its events (as AcAstral.onClientChanged). */
    @Override
    public void onNewConnection() {
        // Only a different session object is taken over; the same one is left alone.
        if (serviceBinder != null && serviceBinder.getService().getSession() != session) {
            if (subscription != null) {
                subscription.dispose(); // the old session's logout that follows is not this screen's
            }
            session = client = serviceBinder.getService().getSession();
            // The new session's events go to ActivityCallback, not PlanetStateListener.
            client.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new ActivityCallback(this, 1));
            bindMessageAdapter();
        }
    }

    /** The session logged out: the login screen, as after an exit. */
    @Override
    public void onLogout() {
        // While finishing, or once after a restart from handleIntent, the event is ignored and the
        // flag cleared.
        if (isFinishing() || restarting) {
            restarting = false;
            return;
        }
        if (serviceBinder != null) {
            // stopForeground(true) also removes the service's notification.
            serviceBinder.getService().stopForeground(true);
        }
        Intent intent = new Intent(this, AcGalaxyLogin.class);
        intent.putExtra("afterExit", true);
        startActivity(intent);
        finish();
    }

    /** Messages from the browser panel (BrowserFragment) to its host. */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every code it knows; other codes return false, so the Handler's own
        // handleMessage can run.
        switch (msg.what) {
            case 16042015: // the browser went away
            case 21042015: // back with an empty history
                runDismissAction("close");
                return true;
            case 18042015: // its dismiss actions
                runDismissAction((String) msg.obj);
                return true;
            case 19122017: // chat text to send
                onInputChanged(0, (String) msg.obj);
                return true;
            case 24042015: // JOIN, or JsBridge.postMessage(method, message): join(method, planet)
                runDismissAction("close");
                if (client != null) {
                    client.join(msg.arg1, (String) msg.obj);
                }
                return true;
            case 20042015: // a page is loading
                findViewById(R.id.browser_progress).setVisibility(View.VISIBLE);
                return true;
            case 19042015: // loaded (obj: its menu section, which the drawer menu marks)
                // After marking the drawer entry, it falls through to hide the progress, like the
                // next case.
                navigationMenu.selectItem((String) msg.obj);
                // fall through
            case 30042015: // loaded, or failed
                findViewById(R.id.browser_progress).setVisibility(View.GONE);
                return true;
            case 23042015: { // the action bar shows the page's title; a tap on it opens the page's own menu
                Fragment browser = getSupportFragmentManager().findFragmentByTag("browser");
                String title = browser instanceof BrowserFragment ? ((BrowserFragment) browser).getActionBarTitle() : null;
                if (title != null) {
                    getSupportActionBar().setTitle(title);
                }
                app.webview.TitledListAction menu = browser instanceof BrowserFragment ? ((BrowserFragment) browser).getActionBarMenu() : null;
                // With no page menu, or an empty one, the toolbar's tap is cleared.
                findViewById(R.id.galaxy_toolbar).setOnClickListener(menu == null || menu.getItems().isEmpty() ? null
                        : v -> showPageMenu(v, toMenuItems(this, menu.getItems())));
                return true;
            }
            case 25042015: // the page's action bar is fixed: always shown
                getSupportActionBar().show();
                return true;
            case 26042015: // not fixed: the bar stays as it is
                return true;
            case 27042015: // the page's notifier, shown after its delay
                notifier = (org.json.JSONObject) msg.obj;
                // The delay is in seconds, so 5 waits 5000 ms, and a missing delay reads as 0. The
                // field is read when the post runs, so a newer notifier arriving first is the one
                // shown, and the older post then finds null.
                uiHandler.postDelayed(this::showNotifier, notifier.optInt("delay") * 1000L);
                return true;
            case 25012017: // the page asks for its notifier now
                showNotifier();
                return true;
            case 14112017: // why the page needs the pictures (arg1: the request code)
                ConfirmDialogFragment.newInstance("", getString(R.string.planet_storage_rationale), false, null, 3)
                        .show(getSupportFragmentManager(), "confirmation");
                return true;
            default:
                return false;
        }
    }

    /** The page's notifier as a bar under the screen; its button opens the notifier's action. */
    final void showNotifier() {
        if (notifier == null || isFinishing()) {
            return;
        }
        String title = notifier.optString("title"), text = notifier.optString("text"), action = notifier.optString("action");
        // Cleared before showing, so a second call or post does nothing.
        notifier = null;
        // With an empty title the text shows alone; otherwise the bar reads "title: text".
        com.google.android.material.snackbar.Snackbar bar = com.google.android.material.snackbar.Snackbar.make(
                findViewById(R.id.panel_chat), title.isEmpty() ? text : title + ": " + text, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        if (!action.isEmpty()) {
            // Without an action, the bar has no button.
            bar.setAction(R.string.CLIENT_TEXT_206, v -> openInBrowser(action, true));
        }
        bar.show();
    }

    /** Feeds one event bundle to its dispatcher; the chat part shows new lines. */
    static final class PlanetDispatch implements OneArgFunction {
        private final AuthEventDispatcher auth;
        private final PlanetEventDispatcher scene;
        private final PlanetStatusDispatcher status;
        private final AcGalaxyPlanet chat;

        PlanetDispatch(AuthEventDispatcher auth, PlanetEventDispatcher scene, PlanetStatusDispatcher status) {
            this.auth = auth;
            this.scene = scene;
            this.status = status;
            this.chat = null;
        }

        PlanetDispatch(AcGalaxyPlanet chat) {
            this.auth = null;
            this.scene = null;
            this.status = null;
            this.chat = chat;
        }

        @Override
        public Object invoke(Object o) {
            // The object must be a Bundle, or the cast throws ClassCastException.
            Bundle b = (Bundle) o;
            // Only the first non-null target, in this order, runs; the parts built in onCreate
            // each set at most one.
            if (auth != null) {
                auth.dispatch(b);
            } else if (scene != null) {
                scene.dispatch(b);
            } else if (status != null) {
                status.dispatch(b);
            } else if (chat != null) {
                // The chat part ignores the Bundle and pulls the new lines.
                chat.syncMessages();
            }
            return null;
        }
    }
}
