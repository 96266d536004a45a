/*
 * Robolectric tests that start the launcher activity AcGalaxyLogin from different saved states and
 * check where it sends the user. Before the activity is built, each test seeds the app's main
 * SharedPreferences cache or the AppDatabase user table. It then reads the Intent the launcher
 * started and checks its target class and extras. The launcher's work finishes on other threads,
 * so next() and the inline loops keep idling the main looper and sleeping until a result shows.
 * The local WebServer is started once for the class, and the picture and help tests load from it.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.AppUser;
import webserver.WebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.zennovex.galachat.R;

/** The launcher's routes: registration, the cached user, the recovery code, help. */
@RunWith(RobolectricTestRunner.class)
public class AcGalaxyLoginTest {

    /**
     * Runs once before any test in the class, so every test shares the same running web server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    /**
     * Polls for up to 100 rounds of 20 ms, about 2 s. Each round runs the main looper's queued
     * tasks and then takes the next activity the application started. It returns null if nothing
     * started, so a caller that reads the result then fails with a NullPointerException, not an
     * assertion message.
     */
    private static Intent next() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            // The interrupt is rethrown unchecked so the helper needs no throws clause.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return null;
    }

    @Test
    public void firstStartWithNoUsersGoesToRegistration() {
        // setup() runs the create, start and resume steps. Here the database has no users and the
        // cache is empty, which is what sends the launcher to AcGalaxyBrowserStart.
        ActivityController<AcGalaxyLogin> c = Robolectric.buildActivity(AcGalaxyLogin.class).setup();
        Intent next = next();
        assertEquals(AcGalaxyBrowserStart.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself once it has handed over.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void savedUsersAreListedWithTheirPicturesAndATapJoins() throws Exception {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Vega is saved before Nova, but the checks below find Nova (id 5) at index 0. So
        // getUsers() does not return users in the order they were saved.
        db.saveUser("Vega", "7", "pw7");
        db.saveUser("Nova", "5", "pw5");
        AcGalaxyLogin login = Robolectric.buildActivity(AcGalaxyLogin.class).setup().get();
        // The pictures come from the web stand-in's user_pics_ajax2 and are saved to the users.
        ArrayList<AppUser> users = new ArrayList<>();
        // Waits up to 250 × 20 ms = 5 s. Both saved users must have a pic in the database, and the
        // adapter's first row must have one too, because the database and the list are updated
        // separately.
        for (int i = 0; i < 250 && (users.size() < 2 || users.get(0).pic == null || users.get(1).pic == null
                || login.characterAdapter.items.isEmpty() || ((AppUser) login.characterAdapter.items.get(0)).pic == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Read again on each round, because the pictures are written to the database in the
            // background.
            users = db.getUsers();
        }
        assertEquals("https://images.example/userpics/5.png", users.get(0).pic);
        assertEquals("https://images.example/userpics/7.png", users.get(1).pic);
        RecyclerView list = login.findViewById(R.id.login_character_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("https://images.example/userpics/5.png", ((AppUser) login.characterAdapter.items.get(0)).pic);
        // Without a measure and layout pass, the RecyclerView creates no child rows and
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        android.widget.ImageView pic = list.getChildAt(0).findViewById(R.id.login_user_pic);
        // The fetched picture (a bitmap) replaces the layout's placeholder (a shape).
        for (int i = 0; i < 250 && !(pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Row 1 is Vega, so the join intent carries Vega's id 7 as an int, password pw7 and name.
        list.getChildAt(1).performClick();
        Intent next = next();
        assertEquals(AcGalaxyPlanet.class.getName(), next.getComponent().getClassName());
        assertEquals("join", next.getStringExtra("action"));
        assertEquals(7, next.getIntExtra("id", 0));
        assertEquals("pw7", next.getStringExtra("pwd"));
        assertEquals("Vega", next.getStringExtra("name"));
        // A tap while the changed list has not laid out its rows again (no position yet) does nothing.
        login.characterAdapter.notifyDataSetChanged();
        list.getChildAt(1).performClick();
        // shadowOf(login) reads only the activities this launcher started, so the earlier join
        // intent (already taken by next()) does not count.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void picturesGoThroughTheSchemesLoader() {
        // GalaxyApplication registers GalaxyGlideModule's loader at start (the pictures above load through it).
        com.bumptech.glide.Registry registry = com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication()).getRegistry();
        // get(0) is the first loader for a GlideUrl. The app's HttpStreamLoader is therefore tried
        // before Glide's own network loader.
        assertEquals("app.chat3.HttpStreamLoader", registry.getModelLoaders(
                new com.bumptech.glide.load.model.GlideUrl("https://images.example/userpics/5.png")).get(0).getClass().getName());
    }

    @Test
    public void anIdFromTheIntentJoinsThatSavedUserAndAnExitShowsTheForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // After an exit, no users still show the login form: no registration loop.
        AcGalaxyLogin exited = Robolectric.buildActivity(AcGalaxyLogin.class, new Intent().putExtra("afterExit", true)).setup().get();
        // readyButton stays null until the form is built, so the test waits up to 50 × 20 ms = 1 s
        // for it.
        for (int i = 0; i < 50 && exited.readyButton == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(exited.readyButton);
        assertEquals(null, shadowOf((Application) app).getNextStartedActivity());
        // A push for user 7 while user 5 is cached: the login screen joins 7 and drops 5's cache.
        AppDatabase db = new AppDatabase(app);
        db.open();
        db.saveUser("Vega", "7", "pw7");
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.sp_main_cache_user_id), "5")
                .putString(app.getString(R.string.sp_main_cache_user_pwd), "pw5").commit();
        // The id is passed as the String "7", yet the planet intent below carries it as the int 7.
        // The url extra is passed on unchanged.
        Robolectric.buildActivity(AcGalaxyLogin.class, new Intent().putExtra("id", "7").putExtra("url", "https://portal.example/x")).setup();
        Intent next = next();
        assertEquals(7, next.getIntExtra("id", 0));
        assertEquals("pw7", next.getStringExtra("pwd"));
        assertEquals("https://portal.example/x", next.getStringExtra("url"));
        // The cached user 5 no longer matches the joined user, so its id entry is removed from the
        // cache.
        assertEquals(null, app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.sp_main_cache_user_id), null));
    }

    @Test
    public void cachedUserJoinsAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.sp_main_cache_user_id), "5")
                .putString(app.getString(R.string.sp_main_cache_user_name), "Nova")
                .putString(app.getString(R.string.sp_main_cache_user_pwd), "secret").commit();
        // The database is not needed here: the cached id, name and password alone are enough to
        // join at once.
        Robolectric.buildActivity(AcGalaxyLogin.class).setup();
        Intent next = next();
        assertEquals(AcGalaxyPlanet.class.getName(), next.getComponent().getClassName());
        assertEquals("join", next.getStringExtra("action"));
        assertEquals(5, next.getIntExtra("id", 0));
        assertEquals("secret", next.getStringExtra("pwd"));
        assertEquals("Nova", next.getStringExtra("name"));
    }

    @Test
    public void recoveryCodeOfEightJoinsAndShorterShowsTheError() {
        Context app = RuntimeEnvironment.getApplication();
        // With this flag set, the launcher is expected to show the login form with its recovery
        // field, not to redirect.
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.show_old_recovery_code), true).commit();
        AcGalaxyLogin login = Robolectric.buildActivity(AcGalaxyLogin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && login.readyButton == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.findViewById(R.id.login_recovery_click).performClick();
        EditText code = login.findViewById(R.id.login_recovery_code);
        code.setText("1234567");
        // With seven characters the ready button stays disabled.
        assertTrue(!login.findViewById(R.id.login_ready).isEnabled());
        // "1234567 " is eight characters long, yet it still gets the error. So the trailing space
        // does not count towards the required eight.
        AcGalaxyLogin.submitRecovery(login, "1234567 ");
        assertEquals(login.getString(R.string.CLIENT_TEXT_454), String.valueOf(code.getError()));
        code.setText("12345678");
        // Eight characters enable the button, and a click starts the recovery action with the code
        // as typed.
        login.findViewById(R.id.login_ready).performClick();
        Intent next = next();
        assertEquals("recovery", next.getStringExtra("action"));
        assertEquals("12345678", next.getStringExtra("recovery"));
    }

    @Test
    public void helpOpensTheStartScreenInHelpMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.show_old_recovery_code), true).commit();
        AcGalaxyLogin login = Robolectric.buildActivity(AcGalaxyLogin.class).setup().get();
        for (int i = 0; i < 50 && login.readyButton == null; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.findViewById(R.id.login_dont_remember).performClick();
        Intent next = next();
        assertNotNull(next);
        assertEquals("help", next.getStringExtra("action"));
        // The help intent is fed straight into the start screen. awaitPage waits for its first
        // loaded page, which must contain the help menu marker.
        AcGalaxyBrowserStart start = Robolectric.buildActivity(AcGalaxyBrowserStart.class, next).setup().get();
        assertTrue(AcGalaxyBrowserStartTest.awaitPage(start, null).data.contains("mainmenu_help"));
    }
}
