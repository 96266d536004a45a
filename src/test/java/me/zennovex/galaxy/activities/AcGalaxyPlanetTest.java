/*
 * Runs the planet screen end to end under Robolectric, against a ChatServer on the fixed port 6667
 * and the real SvGalaxy service bound through the shadow application. joined() repeats the app's
 * start: it fills the preferences cache with a user, opens the launcher activity, follows the
 * intent it starts to AcGalaxyPlanet, and waits until the screen's client reaches STATE_PLANET.
 * Tests then use the scene view, drawer, action-bar popups, dialogs, browser panel and intents.
 * They check the results through server.received lines of the form "<userId> <command>". waitFor
 * runs the main looper while the socket threads work, so both UI posts and network replies move
 * forward.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;
import app.chat2.ChatClient;
import me.zennovex.galaxy.OpenActivities;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.fragments.ConfirmDialogFragment;
import me.zennovex.galaxy.fragments.InputDialogFragment;
import me.zennovex.galaxy.services.SvGalaxy;
import me.zennovex.galaxy.views.planetview.PlanetView;

@RunWith(RobolectricTestRunner.class)
public class AcGalaxyPlanetTest {

    @Rule
    public final OpenActivities activities = new OpenActivities();

    private ChatServer server;
    private SvGalaxy service;
    /**
     * A second user's client, set by other() or by a test itself, and shut down in stop if set.
     */
    private ChatClient other;

    @Before
    public void start() throws Exception {
        server = new ChatServer(6667); // the chat endpoint the planet falls back to: chat.example:6667
        // Planet 1 has object 1, which is why tests expect getPlanet(1) and "OBJ_DEF 1".
        server.addPlanet(1, "Galaxy", new int[]{1, 100, 0});
        // Handing the service's binder to the shadow application makes every bindService from the
        // screens get this instance, so getSession() in stop is the session the screens used.
        service = Robolectric.setupService(SvGalaxy.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SvGalaxy.class), service.onBind(null));
    }

    @After
    public void stop() throws Exception {
        // The shared session is shut down before the server closes.
        service.getSession().shutdown();
        if (other != null) {
            other.shutdown();
        }
        server.close();
    }

    /** The user the launcher finds in its cache (ChatClient caches it on each login). */
    private static void cacheUser(String key, String value) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the launcher opened right after reads these values.
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), android.content.Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /** Idles the main looper until the condition holds (the socket threads run meanwhile). */
    private static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) { // up to 10 s or more: a reconnect waits 1 s more each try
            // idleFor moves the looper's clock 100 ms, so delayed posts such as timers and
            // reconnect delays fire. The real 50 ms sleep gives the socket threads time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** The app's start: the launcher joins the cached user and hands over to the planet screen. */
    private AcGalaxyPlanet joined() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This id, name and password are what the server later records as "0 LOGIN 5 secret
        // :Vega".
        cacheUser(app.getString(R.string.sp_main_cache_user_id), "5");
        cacheUser(app.getString(R.string.sp_main_cache_user_name), "Vega");
        cacheUser(app.getString(R.string.sp_main_cache_user_pwd), "secret");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers MAIN/LAUNCHER is used, and it is opened as
        // AcGalaxyLogin.
        main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        activities.open(AcGalaxyLogin.class, main);
        Intent join = shadowOf(app).getNextStartedActivity();
        // The launcher with a cached user must hand over straight to the planet screen.
        assertEquals(AcGalaxyPlanet.class.getName(), join.getComponent().getClassName());
        AcGalaxyPlanet planet = activities.open(AcGalaxyPlanet.class, join);
        waitFor(() -> planet.client != null && planet.client.getState() == ChatClient.STATE_PLANET);
        return planet;
    }

    /** Taps the planet strip at x pixels from its centre (the selection), and lets the scroll settle. */
    private static void tap(PlanetView view, float dx, int times) {
        // Each tap is a DOWN/UP pair 50 ms apart, and taps start 120 ms apart, so times 2 makes a
        // double tap. times 0 sends no touches and only lets the scroll settle.
        long at = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, at += 120) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + dx, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f + dx, 50, 0));
        }
        // 40 steps of 25 ms give 1 s of looper time, with computeScroll run after each step so the
        // scroll can finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            view.computeScroll();
        }
    }

    /** Opens the drawer, waits for its rows (the server's addons) and taps the first. */
    private static void tapFirstDrawerRow(AcGalaxyPlanet planet, int rows) throws InterruptedException {
        // The drawer opens without animation. Rows come from the server's addons, so the count is
        // awaited before the first row's view is clicked.
        planet.drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        androidx.recyclerview.widget.RecyclerView list = planet.findViewById(R.id.menulist);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private ChatClient other(int id, String nick) throws InterruptedException, java.io.IOException {
        // Same settings as the screen's user, but as another id with the password "pw", joining
        // Galaxy.
        other = new ChatClient(RuntimeEnvironment.getApplication());
        other.host = "chat.example";
        other.port = 6667;
        other.userId = id;
        other.password = "pw";
        other.name = nick;
        other.join(0, "Galaxy");
        other.start();
        waitFor(() -> other.getState() == ChatClient.STATE_PLANET);
        return other;
    }

    @Test
    public void sceneShowsTheObjectsAndAvatarsAndOthersComingAndGoing() throws Exception {
        AcGalaxyPlanet planet = joined();
        PlanetView view = planet.findViewById(R.id.planeta_view_2);
        waitFor(() -> view.getFleet(5) != null && view.getPlanet(1) != null);
        // The screen's client asked for object 1's definition once it saw the object.
        assertTrue(server.received("5 OBJ_CMD 1 OBJ_DEF 1"));
        // The selection starts on the user's own avatar.
        assertEquals(5, view.getSelectedId());
        other(6, "Rigel");
        waitFor(() -> view.getFleet(6) != null);
        other.logout();
        // The other user's logout removes their avatar from the scene.
        waitFor(() -> view.getFleet(6) == null);
    }

    @Test
    public void secondTapOpensTheObjectsMenuWhoseCommandChangesItsStateForEveryone() throws Exception {
        AcGalaxyPlanet planet = joined();
        PlanetView view = planet.findViewById(R.id.planeta_view_2);
        waitFor(() -> view.getFleet(5) != null && view.getPlanet(1) != null);
        other(6, "Rigel");
        // No touches here; this only settles the scroll before offsets are read.
        tap(view, 0, 0);
        // Tapping at the object's offset from the avatar selects object 1. The next tap at the
        // centre then hits the selected object and opens its menu.
        tap(view, view.getPlanet(1).offsetX - view.getFleet(5).offsetX, 1);
        assertEquals(1, view.getSelectedId());
        tap(view, 0, 1);
        ui.planet.MenuSheetFragment menu = (ui.planet.MenuSheetFragment) planet.getSupportFragmentManager().findFragmentByTag("dialogMenu");
        ListView items = menu.getView().findViewById(R.id.menulist);
        // The object's menu has two entries, and the entry at index 1 is the "active" command.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // "active"
        // The new state shows both in this scene and in the other client's repository, so the
        // server sent it to everyone on the planet.
        waitFor(() -> "active".equals(view.getPlanet(1).sceneName));
        assertTrue(server.received("5 OBJ_CMD 1 active"));
        waitFor(() -> "active".equals(other.repository.getActivePage(1).sceneName));
    }

    @Test
    public void doubleTapAndMoveModeMoveTheOwnAvatar() throws Exception {
        AcGalaxyPlanet planet = joined();
        PlanetView view = planet.findViewById(R.id.planeta_view_2);
        waitFor(() -> view.getFleet(5) != null);
        // A double tap 100 px right of centre asks the server to move the avatar.
        tap(view, 100, 2);
        tap(view, 100, 2); // within the server's limit: no second jump
        waitFor(() -> planet.client.repository.getNamedPage(5).posX > 50); // the server's MOVE came back
        // Exactly one MOVE line was sent, and its x is the position the server's reply set.
        assertEquals(java.util.List.of("5 MOVE " + (int) planet.client.repository.getNamedPage(5).posX),
                server.received.stream().filter(l -> l.startsWith("5 MOVE ")).collect(java.util.stream.Collectors.toList()));
        // move mode: the first tap on action_move enters it, the second commits the spot
        planet.findViewById(R.id.action_move).performClick();
        // Entering move mode shows the cancel control.
        assertEquals(android.view.View.VISIBLE, planet.findViewById(R.id.action_move_cancel).getVisibility());
        planet.findViewById(R.id.action_move).performClick();
        // The second tap sends a second MOVE to the chosen spot.
        waitFor(() -> server.received.stream().filter(l -> l.startsWith("5 MOVE ")).count() == 2);
    }

    @Test
    public void joinOpensTheSceneAndTheChatPanel() throws Exception {
        AcGalaxyPlanet planet = joined();
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("planet"));
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("chat"));
        assertTrue(server.received("5 JOIN Galaxy"));
        // The chat panel and scene fragments are added under the tags "planet" and "chat".
        waitFor(() -> planet.getAdvertisingId() != null); // AdvertisingIdTask: the id, or its failure mark
    }

    @Test
    public void recoveryCodeJoinsAndTheRecoveredAccountIsListedAfterAnExit() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The cached flag is set before the login screen opens, which reads it.
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), android.content.Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.show_old_recovery_code), true).commit();
        AcGalaxyLogin login = activities.open(AcGalaxyLogin.class, null);
        waitFor(() -> login.readyButton != null);
        login.findViewById(R.id.login_recovery_click).performClick();
        ((EditText) login.findViewById(R.id.login_recovery_code)).setText("STARDUST-42"); // the stand-in's code
        login.readyButton.performClick();
        AcGalaxyPlanet planet = activities.open(AcGalaxyPlanet.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> planet.client.getState() == ChatClient.STATE_PLANET && planet.userId == 900); // the screen takes the id on the main thread
        assertTrue(server.received("900 JOIN Galaxy"));
        app.data.AppDatabase db = new app.data.AppDatabase(app);
        db.open();
        // The recovered account is saved to the database after the login, so its arrival is
        // awaited.
        waitFor(() -> db.getUsers().size() == 1);
        planet.exit(); // the action bar menu's Exit, confirmed
        AcGalaxyLogin exited = activities.open(AcGalaxyLogin.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> exited.characterAdapter != null);
        app.data.AppUser user = (app.data.AppUser) exited.characterAdapter.items.get(0);
        // The account the server gave for the code is listed first on the login screen opened
        // after the exit.
        assertEquals("900 Polaris north-star", user.id + " " + user.name + " " + user.password);
    }

    @Test
    public void chatInputLetsGoOfTheFocusOnBack() throws Exception {
        AcGalaxyPlanet planet = joined();
        EditText input = planet.findViewById(R.id.input);
        assertTrue(input.requestFocus());
        // Back before the IME must take the focus away from the input.
        input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!input.isFocused());
    }

    @Test
    public void typedMessageIsSentAndShownAndOthersArrive() throws Exception {
        AcGalaxyPlanet planet = joined();
        EditText input = planet.findViewById(R.id.input);
        input.setText("hello all");
        // Enter sends the line as a PRIVMSG to the planet's channel, and the user's own line shows
        // in the chat list.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> server.received("5 PRIVMSG Galaxy :hello all"));
        ListView list = planet.findViewById(R.id.chat);
        waitFor(() -> list.getAdapter().getCount() == 1);

        other = new ChatClient(RuntimeEnvironment.getApplication());
        other.host = "chat.example";
        other.port = 6667;
        other.userId = 6;
        other.password = "pw";
        other.name = "Rigel";
        other.join(0, "Galaxy");
        other.start();
        waitFor(() -> other.getState() == ChatClient.STATE_PLANET);
        other.sendInput("hi Vega", 0, false);
        // The other user's line is the second row in the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void actionBarMenuAndDrawerMenuRunTheirItems() throws Exception {
        // One addon whose command is "wave".
        server.addAddon("Galaxy", 0, 1, 0, 2, 1, "wave", "Wave");
        AcGalaxyPlanet planet = joined();
        // drawer: the planet's addon from the server is saved and listed; a tap sends its command
        tapFirstDrawerRow(planet, 1);
        // The drawer row sends its command to object 1, the planet's object.
        waitFor(() -> server.received("5 OBJ_CMD 1 wave"));
        // action bar: the menu button opens the popup with the server's entry, and Exit below it asks to confirm
        planet.findViewById(R.id.planet_menu).performClick();
        assertEquals("[Wave]", rows(planet.popupMenu));
        tapRow(planet.popupMenu, 0);
        // The same entry in the action-bar popup sends it to user 5, the user's own avatar.
        waitFor(() -> server.received("5 OBJ_CMD 5 wave"));
        planet.findViewById(R.id.planet_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's parent holds the list as its first child and Exit as its second.
        android.view.ViewGroup popup = (android.view.ViewGroup) planet.popupMenu.getListView().getParent();
        popup.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit only asks for confirmation; the session stays open until it is confirmed.
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("confirmation"));
    }

    /** The texts of a shown popup menu's rows. */
    private static String rows(androidx.appcompat.widget.ListPopupWindow menu) {
        // The looper is run first so the popup's rows are laid out, because only laid-out children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getListView().getChildCount(); i++) {
            texts.add(((android.widget.TextView) menu.getListView().getChildAt(i).findViewById(R.id.slidemenuitem_text)).getText().toString());
        }
        return texts.toString();
    }

    private static void tapRow(androidx.appcompat.widget.ListPopupWindow menu, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menu.getListView();
        // The row's own view goes to performItemClick so the click reaches the popup's listener.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionBarMenuOpensFoldersInPriorityOrderPagesWithTheUserAndInputs() throws Exception {
        // The expected order below differs from the order these are added in, because the popup
        // sorts its entries.
        server.addAddon("Galaxy", 0, 2, 0, 0, 2, "-", "Friends");
        server.addAddon("Galaxy", 2, 3, 0, 2, 1, "hug", "Hug");
        server.addAddon("Galaxy", 2, 4, 0, 2, 2, "dance", "Dance");
        server.addAddon("Galaxy", 0, 10, 0, 1, 3, "chat.example/services/?a=profile", "Profile");
        server.addAddon("Galaxy", 0, 5, 0, 4, 1, "24", "Status");
        server.addAddon("Galaxy", 0, 6, 0, 9, 0, "-", "Find");
        AcGalaxyPlanet planet = joined();
        // The menu arrives after login, so the test waits for the four top-level entries; the two
        // children stay under their folder.
        waitFor(() -> planet.client.getMenuItems(0).size() == 4);
        planet.findViewById(R.id.planet_menu).performClick();
        // The folder opens a submenu pushed on popupMenuStack, and its entries come sorted as
        // well.
        assertEquals("[Profile, Friends, Status, Find]", rows(planet.popupMenu));
        tapRow(planet.popupMenu, 1); // the folder: its entries in a submenu
        me.zennovex.galaxy.views.GalaxyPopupMenu sub = planet.popupMenuStack.peekLast();
        assertEquals("[Dance, Hug]", rows(sub));
        tapRow(sub, 1);
        // The second entry of the submenu sends its command for the user's own avatar.
        waitFor(() -> server.received("5 OBJ_CMD 5 hug"));

        planet.findViewById(R.id.planet_menu).performClick();
        tapRow(planet.popupMenu, 0); // the page, opened as the user
        me.zennovex.galaxy.fragments.BrowserFragment page = (me.zennovex.galaxy.fragments.BrowserFragment)
                planet.getSupportFragmentManager().findFragmentByTag("browser");
        assertEquals("https://chat.example/services/?a=profile&userID=5&password=secret&usercur=5", page.getArguments().getString("URL"));
        // The password is percent-encoded: "p&w #1" becomes "p%26w%20%231", with & as %26, the
        // space as %20 and # as %23.
        assertEquals("https://chat.example/services/?a=profile&userID=5&password=p%26w%20%231&usercur=5",
                new app.menu.CredentialUrlBuilder("p&w #1", 5, 5).appendCredentials("https://chat.example/services/?a=profile"));

        planet.findViewById(R.id.planet_menu).performClick();
        // The third entry asks for a text and sends it to the planet's channel.
        tapRow(planet.popupMenu, 2); // the input entry: its text goes to the server
        InputDialogFragment input = (InputDialogFragment) planet.getSupportFragmentManager().findFragmentByTag("dialogInput");
        ((EditText) input.getView().findViewById(R.id.dialog_input)).setText("away");
        input.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        waitFor(() -> server.received("5 PRIVMSG Galaxy :away"));
        shadowOf(Looper.getMainLooper()).idle();

        planet.findViewById(R.id.planet_menu).performClick();
        tapRow(planet.popupMenu, 3); // the search entry: the address typed opens
        input = (InputDialogFragment) planet.getSupportFragmentManager().findFragmentByTag("dialogInput");
        ((EditText) input.getView().findViewById(R.id.dialog_input)).setText("chat.example/services/?a=found");
        input.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        // The search entry opens what was typed, exactly as typed.
        assertEquals("chat.example/services/?a=found", planet.pageUrl);
    }

    @Test
    public void drawerHeaderShowsTheNickAndTheFetchedBalance() throws Exception {
        webserver.WebServer.ensureStarted();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The balance header can show this cached 12.5 at first, so waiting for "0.0" shows that
        // the fetched value replaced it.
        cacheUser(app.getString(R.string.sp_main_cache_balance), "12.5");
        server.addAddon("Galaxy", 0, 11, 0, 1, 0, "chat.example/services/?a=pay_balance", "Balance");
        AcGalaxyPlanet planet = joined();
        planet.drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        android.widget.TextView nick = planet.findViewById(R.id.nav_item_profile_nick);
        android.widget.TextView balance = planet.findViewById(R.id.nav_item_profile_balance);
        // The fetch is only known to have happened once the text changes, so the nick is checked
        // after that.
        waitFor(() -> "0.0".equals(balance.getText().toString()));
        assertEquals("Vega", nick.getText().toString());
        // the balance opens the balance page (item 11) as the user; the settings icon (no item 12) the app's settings
        waitFor(() -> planet.client.findMenuItem(11) != null);
        planet.findViewById(R.id.nav_item_profile_balance_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The balance panel opens item 11 in the browser fragment with the user's credentials.
        assertEquals("https://chat.example/services/?a=pay_balance&userID=5&password=secret&usercur=5",
                planet.getSupportFragmentManager().findFragmentByTag("browser").getArguments().getString("URL"));
        planet.findViewById(R.id.nav_item_profile_settings).performClick();
        // With no item 12 the settings icon starts AcSettings.
        assertEquals(AcSettings.class.getName(), shadowOf(planet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageConfirmationAndBottomSheetOpenAndAnswerOnThePlanet() throws Exception {
        AcGalaxyPlanet planet = joined();
        Object[] answer = new Object[1];
        // The callback stores what it is given; OK on the confirmation must pass true.
        kotlin.jvm.functions.Function1 answered = v -> answer[0] = v;
        planet.getPageView().onRegister("Sure?", "<p>Sure?</p>", "Yes", answered);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment confirm = planet.getSupportFragmentManager().findFragmentByTag("confirmation");
        confirm.getView().findViewById(R.id.confirm_button_ok).performClick();
        assertEquals(true, answer[0]);

        planet.getPageView().onClick(new app.menu.BottomSheet(null, "<p>sheet</p>", "get",
                java.util.Collections.emptyList(), null, "get", "1", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // A sheet whose method is "get" opens as the visible "dialog" fragment.
        assertTrue(planet.getSupportFragmentManager().findFragmentByTag("dialog").isVisible());
    }

    @Test
    public void smileButtonShowsTheSmileysAndATappedOneLandsInTheInput() throws Exception {
        AcGalaxyPlanet planet = joined();
        planet.findViewById(R.id.smile_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment box = planet.getSupportFragmentManager().findFragmentByTag("smileBox");
        android.widget.GridView smileys = box.getView().findViewById(R.id.emoticons_grid);
        smileys.getChildAt(1).findViewById(R.id.item_click).performClick();
        // The second smiley cell puts its code in the chat input.
        assertEquals(";)", ((EditText) planet.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void confirmationAndInputDialogsAnswerTheServer() throws Exception {
        AcGalaxyPlanet planet = joined();
        // A confirmed action sends its command to the server unchanged, as "VOTE 3".
        planet.performAction(new me.zennovex.galaxy.http.ActionModel("post", "VOTE 3", "0", null),
                new me.zennovex.galaxy.http.ConfirmationModel("Sure?", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) planet.getSupportFragmentManager()
                .findFragmentByTag("confirmation");
        confirm.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        waitFor(() -> server.received("5 VOTE 3"));

        // a menu entry of type 4 with action 24 asks for a text
        me.zennovex.galaxy.planet.MenuAddonItem status = new me.zennovex.galaxy.planet.MenuAddonItem();
        status.id = 3;
        status.type = 4;
        status.action = "24";
        status.text = "Your status";
        // Item type 4 opens the input dialog, whose text goes to the planet's channel.
        planet.onMenuItemSelected(1, status.type, status);
        shadowOf(Looper.getMainLooper()).idle();
        InputDialogFragment input = (InputDialogFragment) planet.getSupportFragmentManager()
                .findFragmentByTag("dialogInput");
        ((EditText) input.getView().findViewById(R.id.dialog_input)).setText("away");
        input.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        waitFor(() -> server.received("5 PRIVMSG Galaxy :away"));
    }

    @Test
    public void returnReusesTheSession() throws Exception {
        AcGalaxyPlanet planet = joined();
        ChatClient session = planet.client;
        // Finishing the screen keeps the session, because it belongs to the service.
        planet.finish();
        Intent back = new Intent(RuntimeEnvironment.getApplication(), AcGalaxyPlanet.class)
                .putExtra("action", "return").putExtra("id", 1);
        AcGalaxyPlanet again = activities.open(AcGalaxyPlanet.class, back);
        // The reopened screen gets the same session, still on the planet.
        assertTrue(again.client == session && session.getState() == ChatClient.STATE_PLANET);
        PlanetView view = again.findViewById(R.id.planeta_view_2); // the live session's scene
        waitFor(() -> view.getFleet(5) != null && view.getPlanet(1) != null);
        // The scene is drawn from the live session, so no second JOIN is sent.
        assertEquals(1, java.util.Collections.frequency(server.received, "5 JOIN Galaxy"));
    }

    @Test
    public void launcherAgainKeepsTheLiveSessionAndItsPushTextAndUnknownRecoveryCodeShowsTheError() throws Exception {
        AcGalaxyPlanet planet = joined();
        joined(); // the launcher again: the join intent names the live session's user
        // Before login the line carries user id 0; a single LOGIN shows that the second launch
        // reused the live session.
        assertEquals(1, java.util.Collections.frequency(server.received, "0 LOGIN 5 secret :Vega"));
        // a push message for the live session's user: the planet shows its text
        planet.onNewIntent(new Intent(planet, AcGalaxyPlanet.class).putExtra("action", "join").putExtra("id", 5).putExtra("full_text", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment message = (ConfirmDialogFragment) planet.getSupportFragmentManager().findFragmentByTag("msgbox");
        // The push text shows in the message box as its "arg_text" argument.
        assertEquals("Hello", message.getArguments().getString("arg_text"));
        message.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // a recovery code ends the live session and logs in with the code; the server's refusal shows
        planet.onNewIntent(new Intent(planet, AcGalaxyPlanet.class).putExtra("action", "recovery")
                .putExtra("recovery", "abcd1234").putExtra("historyId", "5").putExtra("historyPwd", "secret"));
        // The recovery request again carries id 0, which shows the live session ended before it
        // was sent.
        waitFor(() -> server.received("0 RECOVER abcd1234"));
        waitFor(() -> planet.getSupportFragmentManager().findFragmentByTag("msgbox") != null);
        // The server's refusal text shows in the message box.
        assertEquals("Unknown recovery code", planet.getSupportFragmentManager().findFragmentByTag("msgbox")
                .getArguments().getString("arg_text"));
    }

    @Test
    public void exitClosesTheSessionAndShowsLogin() throws Exception {
        AcGalaxyPlanet planet = joined();
        planet.showExitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) planet.getSupportFragmentManager()
                .findFragmentByTag("confirmation");
        confirm.getView().findViewById(R.id.dialog_confirm_ok).performClick();
        // Confirming the exit sends the QUIT, starts the login screen with afterExit set, and
        // finishes the planet screen.
        waitFor(() -> server.received("5 QUIT :ds"));
        Intent next = shadowOf(planet).getNextStartedActivity();
        assertEquals(AcGalaxyLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("afterExit", false));
        assertTrue(planet.isFinishing());
    }

    /** The next started activity of this class. */
    private static Intent started(Class<?> c) throws InterruptedException {
        // Started intents are taken off the queue until one matches, and the ones skipped on the
        // way are dropped.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void browserPanelShowsLoadingAndTitleAndBackReturnsToThePageBefore() throws Exception {
        webserver.WebServer.ensureStarted();
        AcGalaxyPlanet planet = joined();
        android.view.View progress = planet.findViewById(R.id.browser_progress);
        // true shows the progress indicator while the page loads; the title "first" comes from the
        // page that is served.
        planet.openInBrowser("https://chat.example/services/?a=first", true);
        waitFor(() -> progress.getVisibility() == android.view.View.VISIBLE);
        waitFor(() -> "first".equals(String.valueOf(planet.getSupportActionBar().getTitle())));
        android.webkit.WebView web = planet.findViewById(R.id.wv_browser);
        // A "js:" link is how the page's script reports to the app, and endPageLoading hides the
        // progress.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js: endPageLoading 0 0 hlinks:"); // the page's script, loaded
        waitFor(() -> progress.getVisibility() == android.view.View.GONE);
        me.zennovex.galaxy.fragments.BrowserFragment browser = (me.zennovex.galaxy.fragments.BrowserFragment)
                planet.getSupportFragmentManager().findFragmentByTag("browser");

        // a link loads in the same panel; the page's script answers that the new page is shown
        planet.openInBrowser("https://chat.example/services/?a=second", true);
        // Before loading the second page, the panel asks the current page for its state through
        // getPageInformation('new_page').
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("getPageInformation('new_page')"));
        Object bridge = shadowOf(web).getJavascriptInterface("galaBrowser");
        // The answer goes through the galaBrowser bridge by reflection, as the page's script would
        // send it. It makes the panel show the second page in the same fragment.
        bridge.getClass().getMethod("getPageInformation", String.class, String.class, String.class).invoke(bridge, "new_page", "0", "");
        waitFor(() -> "second".equals(String.valueOf(planet.getSupportActionBar().getTitle())));
        assertTrue(browser == planet.getSupportFragmentManager().findFragmentByTag("browser"));

        planet.onBackPressed();
        waitFor(() -> "first".equals(String.valueOf(planet.getSupportActionBar().getTitle())));
        // With no page left to go back to, back hides the panel instead of leaving the screen.
        planet.onBackPressed(); // no page before: the panel closes
        assertEquals(android.view.View.GONE, planet.findViewById(R.id.browser_panel).getVisibility());
    }

    @Test
    public void pagesOwnMenuOpensFromTheToolbarAndARowRunsItsAction() throws Exception {
        // the test's own page server: a page that gives its menu in the X-ActionBar-Menu-* headers
        com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", ex -> {
            ex.getResponseHeaders().set("X-ActionBar-Title", "Shop");
            ex.getResponseHeaders().set("X-ActionBar-Menu-Items", "Help:Wave");
            // Actions pair up with the items in order. The URL's own colon stays inside Help's
            // action, as the assertion on pageUrl shows.
            ex.getResponseHeaders().set("X-ActionBar-Menu-Actions", "get https://chat.example/services/?a=help:post wave");
            byte[] body = "<p>shop</p>".getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        try {
            AcGalaxyPlanet planet = joined();
            planet.openInBrowser("http://127.0.0.1:" + web.getAddress().getPort() + "/shop", true);
            waitFor(() -> "Shop".equals(String.valueOf(planet.getSupportActionBar().getTitle())));
            // Tapping the title opens the page's menu, pushed on popupStack.
            planet.findViewById(R.id.galaxy_toolbar).performClick(); // the title: the page's menu
            me.zennovex.galaxy.views.GalaxyPopupMenu menu = planet.popupStack.peekLast();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Wave", ((android.widget.TextView) menu.getListView().getChildAt(1).findViewById(R.id.item_simple_text)).getText().toString());
            tapRow(menu, 0); // Help: its page opens in the panel
            assertEquals("https://chat.example/services/?a=help", planet.pageUrl);
            // Choosing a row closes every popup.
            assertTrue(planet.popupStack.isEmpty());
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void timedEventShowsItsBadgeWithTheCountdown() throws Exception {
        webserver.WebServer.ensureStarted();
        // The first event carries a picture URL after its link.
        server.addEvent("Galaxy", 2, 1, 600, "https://chat.example/offer https://chat.example/events/2.png", "Double stars");
        server.addEvent("Galaxy", 3, 1, 600, "https://chat.example/race", "Race"); // no picture: the events icon
        AcGalaxyPlanet planet = joined();
        android.widget.ImageView badge = planet.findViewById(R.id.offer_badge);
        // The badge has one frame per event: two events give two frames.
        waitFor(() -> planet.offerTimer != null && planet.offerBadge.getNumberOfFrames() == 2);
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void leavingThePlanetOpensTheAstralScreen() throws Exception {
        server.addAddon("Galaxy", 0, 20, 0, 1, 2, "chat.example/services/?a=astral", "Astral");
        server.addAddon("Galaxy", 0, 21, 0, 2, 3, "astral", "Leave the planet");
        AcGalaxyPlanet planet = joined();
        // Two addon rows are expected; the first row tapped here is "Leave the planet", as the
        // command that follows shows.
        tapFirstDrawerRow(planet, 2); // "Leave the planet"
        // The "astral" command goes to the planet's object 1.
        waitFor(() -> server.received("5 OBJ_CMD 1 astral"));
        started(AcAstral.class);
        assertTrue(planet.isFinishing());
        assertEquals(ChatClient.STATE_ASTRAL, planet.client.getState());
        // The session leaves the planet for the astral state and keeps menu item 20 for the astral
        // screen.
        assertNotNull(planet.client.findMenuItem(20));
    }

    @Test
    public void sessionEventsShowConnectingAndLogoutReturnsToLogin() throws Exception {
        AcGalaxyPlanet planet = joined();
        ListView list = planet.findViewById(R.id.chat);
        // The chat list shows the session's own adapter, and the session knows the chat is
        // visible.
        assertTrue(planet.client.messageAdapter == list.getAdapter() && planet.client.chatVisible);
        server.close(); // the connection is lost until the server is back
        // Mode 2 is the connecting state, shown as the action bar's subtitle.
        waitFor(() -> AcGalaxyPlanet.getMode(planet) == 2);
        assertEquals(planet.getString(R.string.planet_connecting), planet.getSupportActionBar().getSubtitle());
        // The new server is bound to the same port so the client's reconnect finds it, and stop
        // then closes this one.
        server = new ChatServer(6667);
        server.addPlanet(1, "Galaxy");
        // Back on the planet, the mode returns to 0 and the subtitle is cleared.
        waitFor(() -> AcGalaxyPlanet.getMode(planet) == 0 && planet.getSupportActionBar().getSubtitle() == null);

        planet.client.logout();
        Intent login = started(AcGalaxyLogin.class);
        // A logout called on the client alone also returns to login with afterExit set.
        assertTrue(login.getBooleanExtra("afterExit", false) && planet.isFinishing());
    }
}
