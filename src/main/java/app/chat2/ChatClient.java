/*
 * Opens a socket in start(), then hands it to a SocketReaderThread and to a QueueSenderThread that
 * takes lines from a MessageQueue, while direct lines go out through sendCommand. processLine
 * parses each server line, updates users, objects and the scene store under cacheLock, queues
 * database work on one background thread through loadFromDb, and announces each change with
 * sendAction to every registered ChatLoadTask. host, port and the credentials must be set before
 * start(); join() may come first, because the login answer sends the remembered JOIN. An
 * unexpected socket end retries with a growing delay, and logout() bumps a counter that makes any
 * start still under way give up.
 */
package app.chat2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.chat.MessageAdapter;
import app.chat3.AppPrefs;
import app.chat3.PlayServicesChecker;
import app.chat3.ProfanityFilter;
import app.config.ChatMessage;
import app.config.Element;
import app.config.Group2;
import app.config.PlanetConfig;
import app.config.ResourceIndex;
import app.data.AppDatabase;
import app.data.DbTask;
import app.data.LoadObjectTask;
import app.data.ReplaceBlackWordsTask;
import app.data.SaveAddonTask;
import app.measurement.AppUtils;
import app.menu.Tips;
import app.menu.TipsBuilder;
import app.network.LoginResponse;
import app.queue.MessageQueue;
import app.webview.MessageBundle;
import me.zennovex.galaxy.planet.MenuAddonItem;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.util.JSONBuilder;
import okhttp3.FormBody;
import okhttp3.Request;
import me.zennovex.galachat.R;
import okio.Okio;
import overlay.WeatherLayer;
import subscriptions.AsyncCallback;

/**
 * The chat socket client and session model (also named chat.ChatSession). It logs in, joins a
 * planet, keeps its users, objects and messages, and raises each server line as an event Bundle
 * whose "galachatEvent" is "me.zennovex.galaxy.&lt;name&gt;". The line protocol is in the README.
 */
public class ChatClient {

    /** The service's side of the session (SvGalaxy). */
    public interface Host {
        /**
         * Called from receiveMessage once per mention, with the line as "nick: text".
         */
        void notifyMention(String message);

        void showEventNotification(String eventText, int eventType, int eventsCount, String eventURL);

        /**
         * Gets the opposite of setForeground's argument, so true means the app went to the
         * background; without a host, setForeground sends CLI_FOREGROUND or CLI_BACKGROUND
         * instead.
         */
        void toggleRepeat(boolean repeat);
    }

    // States that callers check.
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_PLANET = 4;
    public static final int STATE_ASTRAL = 5;
    /**
     * Set by logout(), shutdown() and the AUTH_ERROR and AUTH_INUSE answers; handleDisconnect does
     * not reconnect from it, and canReconnect() is false.
     */
    public static final int STATE_FINISHED = 6;

    /**
     * The delay grows by one second per attempt, so the five tries wait 0, 1, 2, 3 and 4 seconds;
     * AUTH_OK sets the count back to 0.
     */
    private static final int MAX_RECONNECTS = 5;

    public final Context context;
    /**
     * Null when the context is not a Host; then mentions and events raise no notification, and
     * setForeground talks to the server itself.
     */
    private final Host service;

    /** Where the chat socket is, from the server scheme's chat endpoint. */
    public String host;
    public int port;

    public int userId;
    public String password;
    public String name;
    /**
     * When set, start() sends RECOVER with it instead of LOGIN, and AUTH_OK then reads the
     * recovered id, password and nick from its own line.
     */
    public String recoveryCode;

    public int planetId;
    /**
     * Set by JOIN; while it is null, sendInput drops typed text, because PRIVMSG needs the
     * planet's name.
     */
    public String planetName;
    /** The planet to join after login, and again after a reconnect. */
    private String wantedPlanet;

    public boolean appInForeground = true;
    public boolean chatVisible;
    public boolean notificationsEnabled = true;
    /** A connection this session hands its settings on to; none so far. */
    public ChatClient connection;
    public boolean weatherEnabled = true;
    public WeatherLayer weatherLayer;
    public final TipsManager tipsManager = new TipsManager();
    /** The loading tips (the TIPS table, read at login and after a TIPS line), shown while a page loads. */
    public Tips tips;
    /** The server's banned words (the BLACK_WORDS table, read at login and after a BLACK_WORDS line); typed lines pass it. */
    public final ProfanityFilter profanityFilter = new ProfanityFilter();
    public int mentionCount;
    /**
     * Grows by one "nick: text" line per mention, alongside mentionCount; receiveMessage only ever
     * adds to it.
     */
    public final ArrayList<String> mentionLines = new ArrayList<>();
    /**
     * Holds offers by their EVENT id; a repeated id replaces the offer, and size() is the count
     * handed to showEventNotification.
     */
    public final SparseArray<TimedOffer> pendingEvents = new SparseArray<>();

    public int presenceMode;
    public String presenceStatus;
    public int presenceLevel;

    /** Users on the planet: id to nick. */
    public final SparseArray<String> users = new SparseArray<>();
    /** Objects on the planet: id to {x, y}. */
    public final SparseArray<int[]> objects = new SparseArray<>();
    /** The addon menu items (server/DB menus). */
    public final ArrayList<MenuAddonItem> addons = new ArrayList<>();
    /** The chat view's list, when one is shown. */
    public MessageAdapter messageAdapter;
    /** Chat lines received. */
    public final ArrayList<ChatMessage> messageList = new ArrayList<>();
    /**
     * Guards users, objects, messageList, pendingElements, pendingMessages and the swap of
     * repository, which are written here while the screen reads them.
     */
    public final Object cacheLock = new Object();
    /** The scene's index of object definitions and planets, once a scene is shown. */
    public ResourceIndex repository;
    /** Users whose userpic was asked for (UserpicCallback), and their messages waiting for it; under cacheLock. */
    public final SparseArray<Element> pendingElements = new SparseArray<>();
    public final SparseArray<List<ChatMessage>> pendingMessages = new SparseArray<>();
    /** The planets the saved accounts are in, by id (launcher shortcuts). */
    public final SparseArray<Object> joinedPlanets = new SparseArray<>();

    private volatile int state = STATE_IDLE;
    /** How many logouts there were; a start made before the latest one does not go on. */
    private volatile int logouts;
    /**
     * Counts retries since the last AUTH_OK; each scheduled retry waits this many seconds, then
     * adds one.
     */
    private int reconnects;
    /**
     * Replaced by each start(); handleDisconnect compares the calling thread with it to tell the
     * current connection's end from an earlier one's.
     */
    private volatile SocketReaderThread reader;
    private QueueSenderThread sender;
    /**
     * Null until the first start(); sendCommand(int, String), sendInput and the JOIN lines write
     * into it, and QueueSenderThread takes from it.
     */
    private MessageQueue queue;
    /**
     * The last logout's QuitThread; the next start waits up to two seconds for it.
     */
    private Thread quitThread;
    /**
     * Guarded by its own monitor: startLoad adds to it, and sendAction drops each loader whose
     * emit returns false.
     */
    private final List<ChatLoadTask> loaders = new ArrayList<>();

    public ChatClient(Context context) {
        this.context = context;
        // A context that is also a Host gets notifications and toggleRepeat calls; any other
        // context leaves service null.
        this.service = context instanceof Host ? (Host) context : null;
    }

    // == events ==

    /** The client's events, one Bundle each. */
    public final Observable<Object> events() {
        // Each call makes a fresh Observable around a new ConnectionListener, so screens that call
        // events() separately do not share one.
        return Observable.create(new ConnectionListener(this));
    }

    static void startLoad(ChatClient chat, ChatLoadTask task) {
        synchronized (chat.loaders) {
            chat.loaders.add(task);
        }
    }

    /** A login answer came: the recovery code is used up, later logins use the account. */
    static void clearLoginState(ChatClient chat) {
        // Only the code is dropped; the id, password and nick filled in by AUTH_OK stay, so a
        // reconnect sends LOGIN.
        chat.recoveryCode = null;
    }

    /** The user's own userpic, shown in the drawer's profile header. */
    static void updateUserpic(ChatClient chat, String url) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(chat.context).edit().putString("profile_image", url).apply();
    }

    /**
     * The action goes out as given, with no prefix added; the one-string calls in this class pass
     * full names, because Java picks this overload over the varargs one.
     */
    public final void sendAction(String action) {
        Bundle b = new Bundle();
        b.putString("galachatEvent", action);
        sendAction(b);
    }

    private void sendAction(Bundle event) {
        synchronized (loaders) {
            // Walked from the end so that removing index i does not shift the loaders still to be
            // visited.
            for (int i = loaders.size() - 1; i >= 0; i--) {
                if (!loaders.get(i).emit(event)) {
                    loaders.remove(i);
                }
            }
        }
    }

    /**
     * keyValues must alternate a String key and its value; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key. The name gets the "me.zennovex.galaxy."
     * prefix.
     */
    private void sendAction(String name, Object... keyValues) {
        Bundle b = new Bundle();
        b.putString("galachatEvent", "me.zennovex.galaxy." + name);
        for (int i = 0; i < keyValues.length; i += 2) {
            // The value's runtime type picks the Bundle setter; anything that is not an Integer,
            // Float, int[] or Boolean is cast to String, so a null is stored as a null string and
            // any other type throws ClassCastException.
            Object v = keyValues[i + 1];
            if (v instanceof Integer) {
                b.putInt((String) keyValues[i], (Integer) v);
            } else if (v instanceof Float) {
                b.putFloat((String) keyValues[i], (Float) v);
            } else if (v instanceof int[]) {
                b.putIntArray((String) keyValues[i], (int[]) v);
            } else if (v instanceof Boolean) {
                b.putBoolean((String) keyValues[i], (Boolean) v);
            } else {
                b.putString((String) keyValues[i], (String) v);
            }
        }
        sendAction(b);
    }

    // == menus ==

    /** The addon item with this id (also called getAddonItem), or null. */
    public final MenuAddonItem findMenuItem(int id) {
        synchronized (addons) {
            for (MenuAddonItem item : addons) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The addon items under this parent, in the server's priority order. */
    public final ArrayList<MenuAddonItem> getMenuItems(int parentId) {
        // Copied under the lock and sorted afterwards, so the sort never holds the lock and
        // callers get their own list; parent 0 gives the top level, as showMenu asks.
        ArrayList<MenuAddonItem> items = new ArrayList<>();
        synchronized (addons) {
            for (MenuAddonItem item : addons) {
                if (item.parentId == parentId) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new MenuItemComparator());
        return items;
    }

    /** The user's own addon items (MYADDONS); those under the hidden menu 217 also go to hiddenItems. */
    public final ArrayList<MenuAddonItem> myAddons = new ArrayList<>();
    public final ArrayList<MenuAddonItem> hiddenItems = new ArrayList<>();
    /** A copy of addons, swapped under addonsLock once a load is done. */
    public final ArrayList<MenuAddonItem> addonsSnapshot = new ArrayList<>();
    public final Object addonsLock = new Object();
    public final ArrayList<MenuAddonItem> groupItems = new ArrayList<>();
    public final ArrayList<MenuAddonItem> planetItems = new ArrayList<>();
    /** Values of the "#key#" placeholders in menu actions. */
    public final HashMap<String, String> urlReplacements = new HashMap<>();
    public final UrlResolver urlResolver = new UrlResolver();

    /** Fills the "#key#" placeholders of an action from urlReplacements. */
    public final class UrlResolver {
        public String resolve(String action) {
            for (Map.Entry<String, String> e : urlReplacements.entrySet()) {
                // Replaced in HashMap order: with {user=42}, "page?u=#user#" becomes "page?u=42",
                // and a placeholder with no entry stays as written.
                action = action.replace("#" + e.getKey() + "#", e.getValue());
            }
            return action;
        }
    }

    /** A planet whose object definition is known goes on the scene. */
    public final void bindPlanet(PlanetConfig config, Group2 group) {
        // repository must be non-null, as it is after a JOIN. The group and the page are stored
        // before the event, so a listener handling obj_add (the screen's objAdd) finds both.
        repository.putGroup(group);
        repository.putActivePage(config);
        sendAction("obj_add", "objectId", config.id);
    }

    /** A user on the planet as the scene draws it: its nick, x on the ground and top view id. */
    public static Element newUser(int id, String nick, float x, int viewId) {
        // name and label are copied from whatever the constructor put in source, and offset holds
        // the view id.
        Element user = new Element(id, nick);
        user.name = user.label = user.source;
        user.userId = id;
        user.posX = x;
        user.offset = viewId;
        return user;
    }

    public final void registerAddon(MenuAddonItem item) {
        synchronized (addons) {
            addons.add(item);
        }
    }

    public final void addMenuItem(MenuAddonItem item) {
        groupItems.add(item);
    }

    /** Asks the web service for the user's own userpic; UserpicCallback saves it (drawer header, account). */
    private void requestUserpic() {
        // The placeholder is stored before the request goes out, so UserpicCallback finds it under
        // the user's id whenever it answers.
        synchronized (cacheLock) {
            // String.valueOf turns a null name into the text "null" instead of passing null.
            Element me = new Element(userId, String.valueOf(name));
            me.userId = userId;
            pendingElements.put(userId, me);
        }
        Request request = new Request.Builder().url("https://www.starchat.example/services/?a=user_pics_ajax2&ajax=1")
                .post(new FormBody.Builder().add("users_ids", String.valueOf(userId)).build()).build();
        ((GalaxyApplication) context.getApplicationContext()).getDataManager().sendPlain(request, new UserpicCallback(this), null);
    }

    /** Runs a task on the local database off the main thread, one at a time in order; its callback takes the result. */
    private void loadFromDb(DbTask task, AsyncCallback callback) {
        // Schedulers.single() is RxJava's one shared worker thread, and that is what keeps the
        // order; nothing here moves the callback back to the main thread.
        new SingleCreate<Object>(new PlayServicesChecker(new AppDatabase(context), task))
                .subscribeOn(Schedulers.single()).subscribe(callback);
    }

    /** Reads the saved tips into tips: the first after the tips start, then one every tips delay (settings, in seconds). */
    private void loadTips() {
        loadFromDb(new NickExtractor(), new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The settings hold seconds as strings, so a start of "5" and a delay of "10"
                // reach the builder as 5000 and 10000 ms.
                AppPrefs prefs = new AppPrefs(context);
                TipsBuilder builder = new TipsBuilder();
                builder.setTips((ArrayList) result);
                builder.setTotal(Integer.parseInt(prefs.getTipsStart()) * 1000);
                builder.setPage(Integer.parseInt(prefs.getTipsDelay()) * 1000);
                tips = builder.build();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /** Reads the saved banned words into the filter. */
    private void loadBlackWords() {
        loadFromDb(new HashExtractor(), new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // An empty set would make a pattern that matches every line: no saved words, no filter.
                if (!((ArrayList) result).isEmpty()) profanityFilter.setWords(new HashSet((ArrayList) result));
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    // == state ==

    public final int getState() {
        return state;
    }

    public final boolean isStarted() {
        // Before the first start() reader is null and this is false; afterwards the reader must be
        // running by its own flag and still alive.
        return reader != null && reader.isRunning() && reader.isAlive();
    }

    public final boolean isConnected() {
        return isStarted();
    }

    public final boolean isOpen() {
        // FINISHED is checked too, because logout() sets it before the QUIT goes out while the
        // reader may still be alive.
        return isStarted() && state != STATE_FINISHED;
    }

    public final boolean canReconnect() {
        // Once five retries have gone by without an AUTH_OK, reconnectLater reports
        // server_unavailable instead.
        return state != STATE_FINISHED && reconnects < MAX_RECONNECTS;
    }

    // == connection ==

    /** Connects, then logs in with the recovery code or the id and password. Blocking. */
    public synchronized void start() throws IOException {
        // Passes the current logout count, so a logout() made while connect() blocks makes this
        // start give up.
        start(logouts);
    }

    /** As start(), but stops if a logout comes after the given count of logouts. */
    private synchronized void start(int logoutCount) throws IOException {
        Thread quit = quitThread;
        if (quit != null) {
            // The QUIT of the last session goes out on its own socket first.
            try {
                // Waits at most two seconds; after that, the new socket opens even if the old QUIT
                // is still pending.
                quit.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Socket socket = new Socket();
        // Blocks for up to ten seconds; a refused or timed-out connect throws IOException out of
        // start(), and reconnectLater catches it to try again.
        socket.connect(new InetSocketAddress(host, port), 10000);
        // A logout came during the blocking connect: the new socket is closed, and the state stays
        // as logout() set it.
        if (logouts != logoutCount) {
            socket.close();
            return;
        }
        reader = new SocketReaderThread(this, socket, Okio.buffer(Okio.source(socket)),
                Okio.buffer(Okio.sink(socket)));
        // Set only now, so the end of an earlier socket is never taken for this connection's loss.
        state = STATE_CONNECTING;
        // Checked again because logout() is not synchronized and may run between the two checks;
        // state was just overwritten with CONNECTING, so it is set back to FINISHED.
        if (logouts != logoutCount) {
            state = STATE_FINISHED;
            socket.close();
            return;
        }
        reader.start();
        // The queue and its sender exist before the login line is written, so the AUTH_OK
        // handler's JOIN always finds a queue.
        queue = new MessageQueue();
        sender = new QueueSenderThread(this, queue);
        sender.start();
        if (recoveryCode != null) {
            sendCommand("RECOVER " + recoveryCode);
        } else {
            // The nick goes last, after " :", so it may hold spaces, which is the same trailing
            // rule processLine reads.
            sendCommand("LOGIN " + userId + " " + password + " :" + name);
        }
    }

    /** Called by the reader when the socket ends. An unexpected end reconnects. Synchronized with
     * start(), so an earlier socket that ends while a new one is started is seen as earlier. */
    final synchronized void handleDisconnect() {
        if (Thread.currentThread() != reader) {
            // The reader of an earlier connection of this client (after a logout and a new start).
            return;
        }
        // The sender is interrupted in every case, a finished session included, so it does not
        // outlive its socket.
        if (sender != null) {
            sender.interrupt();
        }
        // A finished session ends here without events; the logout or auth error has already sent
        // its own.
        if (state == STATE_FINISHED) {
            return;
        }
        state = STATE_IDLE;
        sendAction("me.zennovex.galaxy.disconnect");
        reconnectLater();
    }

    private void reconnectLater() {
        // When the retries are used up or the session is finished, server_unavailable is the last
        // event and no thread is started.
        if (!canReconnect()) {
            sendAction("me.zennovex.galaxy.server_unavailable");
            return;
        }
        sendAction("me.zennovex.galaxy.reconnecting");
        // The delay is taken before the count rises: the first retry waits 0 ms, the second 1000
        // ms and the fifth 4000 ms.
        final long delay = 1000L * reconnects++;
        // The logout count at scheduling time; a logout during the sleep makes start(gen) return
        // without connecting.
        final int gen = logouts;
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                // Also skips the retry after shutdown(), which sets FINISHED without counting a
                // logout.
                if (state != STATE_FINISHED) {
                    start(gen);
                }
            } catch (Exception e) {
                // A failed connect schedules the next retry from this thread, raising the delay
                // again until MAX_RECONNECTS is reached.
                reconnectLater();
            }
        }).start();
    }

    /** Writes one line now. Also what the queue sender calls. */
    public final void sendCommand(String command) {
        SocketReaderThread r = reader;
        if (r != null) {
            r.sendLine(command);
        }
    }

    /** A command about another user or object, e.g. a menu action. */
    public final void sendCommand(int targetId, String action) {
        // Dropped without error before the first start(); with target 12 and action "open", the
        // queued line is "OBJ_CMD 12 open".
        if (queue != null) {
            queue.offer("OBJ_CMD " + targetId + " " + action);
        }
    }

    /** Typed chat text, queued for the planet. */
    public final void sendInput(String text, int menuIndex, boolean silent) {
        // The filter checks the first lines after a join: one with a banned word (null) is not sent.
        if (planetName != null && queue != null && (text = profanityFilter.filter(text)) != null) {
            // The filtered text is what goes out: on planet "Galaxy", "hi all" is queued as
            // "PRIVMSG Galaxy :hi all".
            queue.offer("PRIVMSG " + planetName + " :" + text);
        }
    }

    public final void join(int mode, String planet) {
        // Remembered even when nothing is sent now, so AUTH_OK joins it after the next login or
        // reconnect.
        wantedPlanet = planet;
        // Before AUTH_OK (IDLE or CONNECTING), nothing is sent here; the login answer sends it
        // instead.
        if (state == STATE_ASTRAL || state == STATE_PLANET || state == STATE_FAILED) {
            queue.offer("JOIN " + planet);
        }
    }

    /** Called 3 s after the last keep-alive request; the chat view reads messageList itself. */
    public final void refreshChat() {
    }

    public final void setPresence(int mode, String text) {
        applyPresence(mode, text, presenceLevel);
    }

    public final void applyPresence(int mode, String status, int level) {
        presenceMode = mode;
        presenceStatus = status;
        presenceLevel = level;
        if (isOpen()) {
            // Mode 1, level 3 and status "away" send "STATUS 1 3 :away", and a null status sends
            // an empty trailing part; while the session is not open, only the fields change.
            sendCommand("STATUS " + mode + " " + level + " :" + (status == null ? "" : status));
        }
    }

    public final void setForeground(boolean foreground) {
        appInForeground = foreground;
        if (service != null) {
            // With a host, no CLI_ line goes to the server at all: the host gets
            // toggleRepeat(true) for the background and false for the foreground.
            service.toggleRepeat(!foreground);
        } else if (isOpen()) {
            sendCommand(foreground ? "CLI_FOREGROUND" : "CLI_BACKGROUND");
        }
    }

    /** Ends the session: QUIT is sent and the server closes the socket. */
    public final void logout() {
        // Counted first, so a start() between its connect and its checks sees a changed count and
        // gives up.
        logouts++;
        // FINISHED comes before the QUIT, so the socket end the QUIT causes is not taken for a
        // loss and reconnected.
        state = STATE_FINISHED;
        // Kept in quitThread so the next start() waits for it before opening a new socket.
        quitThread = new QuitThread(this);
        quitThread.start();
        // The screen's onLogout gets this event and ignores it once while a restart it started is
        // under way.
        sendAction("me.zennovex.galaxy.logout");
    }

    public final void disconnect() {
        logout();
    }

    public final void close() {
        logout();
    }

    public final void close(String action) {
        sendAction(action);
        logout();
    }

    /** Stops the threads without a QUIT. */
    public final void shutdown() {
        // No logout is counted, so only the FINISHED state stops a retry that is already sleeping.
        state = STATE_FINISHED;
        if (reader != null) {
            reader.shutdown();
        }
        if (sender != null) {
            sender.interrupt();
        }
    }

    // == server lines ==

    final void processLine(String line) {
        String trailing = "";
        // Only the first " :" splits the line: "MSG 3 bob :see :)" gives the trailing part "see
        // :)" and the fields of "MSG 3 bob".
        int colon = line.indexOf(" :");
        if (colon >= 0) {
            trailing = line.substring(colon + 2);
            line = line.substring(0, colon);
        }
        // An empty line gives one empty field, which falls to default; each case reads its fields
        // by position, so a line must carry the layout given in that case's comment.
        String[] a = line.split(" ");
        switch (a[0]) {
            case "AUTH_OK":
                // A successful login clears the retry count, so the next loss starts again at a
                // zero delay.
                reconnects = 0;
                state = STATE_ASTRAL;
                if (recoveryCode != null) {
                    // AUTH_OK <userId> <password> :<nick> answers a RECOVER: the recovered account, kept for later logins.
                    userId = Integer.parseInt(a[1]);
                    password = a[2];
                    name = trailing;
                    // Single.just emits at subscription time on this thread, so LoginCallback has
                    // run before the preferences below are written.
                    Single.just((Object) new LoginResponse(userId, name, password)).subscribe(new LoginCallback(this));
                }
                // The logged-in user is the main cache's user (auto-login, page client info).
                context.getSharedPreferences(context.getString(R.string.sp_main_cache), Context.MODE_PRIVATE)
                        .edit()
                        .putString(context.getString(R.string.sp_main_cache_user_id), String.valueOf(userId))
                        .putString(context.getString(R.string.sp_main_cache_user_name), name)
                        .putString(context.getString(R.string.sp_main_cache_user_pwd), password)
                        .apply();
                sendAction("me.zennovex.galaxy.connect");
                // The saved addon menu (AcAstral's and the planet's menus) is read again at each login.
                synchronized (addons) {
                    // Cleared under the lock, so readers see an empty menu rather than a
                    // half-changed one until the reload below arrives.
                    addons.clear();
                }
                // These three reads are queued on the single database thread in this order.
                loadFromDb(new GroupExtractor(), new AddonsLoadCallback(this, 0));
                loadTips();
                loadBlackWords();
                if (wantedPlanet != null) {
                    // The remembered planet is joined again after every login, which is how a
                    // reconnect returns to it.
                    queue.offer("JOIN " + wantedPlanet);
                }
                break;
            case "AUTH_ERROR":
            case "AUTH_INUSE":
                // FINISHED comes before shutdown(), so the socket end that follows does not
                // reconnect.
                state = STATE_FINISHED;
                // The events are named "me.zennovex.galaxy.auth_error" or
                // "me.zennovex.galaxy.auth_inuse" and carry an empty title and the server's text.
                sendAction(a[0].equals("AUTH_ERROR") ? "auth_error" : "auth_inuse",
                        "error_title", "", "error_text", trailing);
                shutdown();
                break;
            case "JOIN":
                // The line is JOIN <planetId> :<planetName>, so the planet name may hold spaces.
                planetId = Integer.parseInt(a[1]);
                planetName = trailing;
                synchronized (cacheLock) {
                    // The old planet's users and objects are cleared before the USER and OBJ lines
                    // of the new planet arrive.
                    users.clear();
                    objects.clear();
                    // the planet's scene store: users, objects and their definitions
                    repository = new ResourceIndex(null);
                }
                state = STATE_PLANET;
                profanityFilter.resetCount();
                sendAction("join_me", "userId", userId);
                // The saved accounts' launcher shortcuts, and one to join again as this user.
                loadFromDb(new AppUtils(), new PlanetJoinCallback(this, 0));
                requestUserpic();
                break;
            case "JOIN_FAIL":
                // astral: the session is on no planet (logged in), where AcAstral takes it
                state = "astral".equals(a[1]) ? STATE_ASTRAL : STATE_FAILED;
                // The event name is the second field with the usual prefix: "JOIN_FAIL astral
                // :..." raises "me.zennovex.galaxy.astral".
                sendAction(a[1], "error_text", trailing);
                break;
            case "USER": {
                // USER <id> <x> <viewId> :<nick>
                int id = Integer.parseInt(a[1]);
                synchronized (cacheLock) {
                    // "USER 42 300 7 :Ann" maps 42 to "Ann" and puts an avatar at x 300 with view
                    // 7; a repeated id replaces the entry.
                    users.put(id, trailing);
                }
                // repository is null until the first JOIN, so USER lines must come after one.
                repository.putNamedPage(newUser(id, trailing, Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                sendAction("join_user", "userId", id);
                break;
            }
            case "PART": {
                int id = Integer.parseInt(a[1]);
                synchronized (cacheLock) {
                    users.remove(id);
                }
                // Only the nick map changed above; the screen's partUser removes the scene store's
                // entry. The nick travels in the event because users no longer holds it.
                sendAction("part_user", "userId", id, "userName", trailing, "action", "sleep");
                break;
            }
            case "OBJ": {
                // OBJ <id> <type> <version> <x> <y> <state> :<name>; bound once its type's definition is known
                int id = Integer.parseInt(a[1]);
                // "OBJ 9 3 2 100 50 open :Door" gives id 9, type 3, version "2", position 100,50,
                // state "open" and name "Door".
                int x = Integer.parseInt(a[4]);
                int y = Integer.parseInt(a[5]);
                synchronized (cacheLock) {
                    objects.put(id, new int[]{x, y});
                }
                PlanetConfig config = new PlanetConfig(id);
                config.index = id;
                config.groupId = Integer.parseInt(a[2]);
                config.tag = a[3];
                config.offsetX = x;
                config.offsetY = y;
                config.sceneName = a[6];
                config.name = trailing;
                // Parked as a task; it becomes an active page only when bindPlanet runs for its
                // type.
                repository.putTask(config);
                // Any definition already saved for the type is looked up on the database thread,
                // and PairCallback takes the result.
                loadFromDb(new LoadObjectTask(config.groupId, config), new PairCallback(this, 0));
                break;
            }
            case "OBJ_DEF": {
                // OBJ_DEF <type> :<definition JSON>; saved, then each object of that type waiting for it is bound
                try {
                    // Parsed on the calling thread, so a bad definition is caught below and the
                    // line is dropped.
                    Group2 def = JSONBuilder.parseObjectDef(trailing);
                    // The save and the binding run together on the database thread, so objects
                    // parked by earlier OBJ lines are bound only after the definition is stored,
                    // and their obj_add events come from that thread.
                    loadFromDb(db -> {
                        db.saveObjectDefinition(def);
                        for (Object config : repository.removeTasksForGroup(def.groupId)) {
                            bindPlanet((PlanetConfig) config, def);
                        }
                        return true;
                    }, new IgnoreBooleanCallbackA());
                } catch (JSONBuilder.ObjectDefException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "OBJ_STATE": {
                // OBJ_STATE <id> <state>
                PlanetConfig config = repository.getActivePage(Integer.parseInt(a[1]));
                if (config != null) {
                    config.sceneName = a[2];
                }
                // "OBJ_STATE 9 closed" raises obj_state_set with objectId 9 and status "closed",
                // whether or not object 9 is bound yet.
                sendAction("obj_state_set", "objectId", Integer.parseInt(a[1]), "status", a[2]);
                break;
            }
            case "MOVE": {
                // MOVE <userId> <x>
                int id = Integer.parseInt(a[1]);
                Element user = repository.getNamedPage(id);
                if (user != null) {
                    user.posX = Integer.parseInt(a[2]);
                }
                // The cast to float sends the position through sendAction's Float branch.
                sendAction("move_user", "userId", id, "position", (float) Integer.parseInt(a[2]));
                break;
            }
            // The item's constructor takes the action (a[7]) before the priority (a[6]); the
            // action is a single field without spaces, while the text after " :" may have them.
            case "ADDON": {
                // ADDON <clear> <parentId> <id> <icon> <type> <priority> <action> :<text>; the menu is then read again as at login
                DbTask save = new SaveAddonTask(new MenuAddonItem(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]),
                        Integer.parseInt(a[5]), a[7], Integer.parseInt(a[6]), trailing), a[1].equals("1"), 2);
                // The save, the clearing and the full reread run as one task on the database
                // thread, so the list stays empty from the clear until the callback gets the
                // reread.
                loadFromDb(db -> {
                    save.execute(db);
                    synchronized (addons) {
                        addons.clear();
                    }
                    return db.getAddons();
                }, new AddonsLoadCallback(this, 0));
                break;
            }
            // split takes a regex, so the bar is escaped: "TIPS :a|b" gives the two tips "a" and
            // "b".
            case "TIPS":
                // TIPS :<tip>|<tip>|...; replaces the saved tips, which are then read again
                loadFromDb(new MessageBundle(trailing.split("\\|")), new IgnoreBooleanCallbackA());
                // Queued after the replacement on the same database thread, so the reread sees the
                // new tips.
                loadTips();
                break;
            case "BLACK_WORDS":
                // BLACK_WORDS :<word>|<word>|...; replaces the saved banned words, which are then read again
                loadFromDb(new ReplaceBlackWordsTask(trailing.split("\\|"), true), new IgnoreBooleanCallbackB());
                // Queued after the replacement on the same database thread, so the filter gets the
                // new words.
                loadBlackWords();
                break;
            case "EVENT": {
                // EVENT <id> <type> <secondsLeft> <url> [<icon>] :<title>; kept in pendingEvents by id, then announced
                TimedOffer offer = new TimedOffer();
                offer.title = trailing;
                // A secondsLeft of 90 received at time t expires at t + 90000 ms; the screen's
                // badge skips offers past that time.
                offer.expiresAt = System.currentTimeMillis() + Long.parseLong(a[3]) * 1000;
                offer.url = a[4];
                offer.icon = a.length > 5 ? a[5] : null;
                // A repeated id replaces the earlier offer instead of adding one.
                pendingEvents.put(Integer.parseInt(a[1]), offer);
                sendAction("me.zennovex.galaxy.event");
                if (service != null) {
                    // The count passed in is the count after this offer was stored.
                    service.showEventNotification(trailing, Integer.parseInt(a[2]), pendingEvents.size(), a[4]);
                }
                break;
            }
            case "MSG":
                // The line is MSG <fromId> <nick> :<text>, so the nick must be a single field.
                receiveMessage(Integer.parseInt(a[1]), a[2], trailing);
                break;
            default:
                break;
        }
    }

    private void receiveMessage(int fromId, String nick, String text) {
        ChatMessage m = new ChatMessage();
        m.userId = userId;
        m.senderId = fromId;
        m.nick = nick;
        m.text = text;
        m.delivered = true;
        // A case-insensitive substring test: with the name "Ann", "hi ANNA" counts as a mention
        // too. Own lines never count, and no line counts while name is null.
        boolean mention = fromId != userId && name != null
                && text.toLowerCase().contains(name.toLowerCase());
        // direction: 1 mine, 2 to me
        m.direction = fromId == userId ? 1 : mention ? 2 : 0;
        // Added under cacheLock, so syncMessages copies a consistent list.
        synchronized (cacheLock) {
            messageList.add(m);
        }
        if (messageAdapter != null) {
            // Posted to the main thread, so FlushRunnable runs after this method has returned.
            new Handler(Looper.getMainLooper()).post(new FlushRunnable(this));
        }
        sendAction("message", "userId", fromId);
        if (mention) {
            String line = nick + ": " + text;
            mentionCount++;
            mentionLines.add(line);
            if (service != null) {
                service.notifyMention(line);
            }
        }
    }
}
