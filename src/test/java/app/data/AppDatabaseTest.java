/*
 * Exercises AppDatabase on a Robolectric application context. It saves, lists, updates and deletes
 * accounts through task objects and direct calls, feeds stored black words into ProfanityFilter,
 * and writes addons and object definitions before reading them back. Each test gets a freshly
 * opened database from open() and has it closed in close(), so every test method can assume an
 * open connection. Short sleeps separate account writes so that the most recently written account
 * can be expected first in getUsers.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import app.chat3.PlayServicesChecker;
import app.chat3.ProfanityFilter;
import app.config.FrameRef;
import app.config.Group2;
import app.config.PlanetConfig;
import app.config.StatusItem;
import app.config.ViewDef;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;

import me.zennovex.galaxy.planet.MenuAddonItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import users.AppUserSource;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class AppDatabaseTest {
    /**
     * Both fields are set anew before each test and belong to that test only.
     */
    private Context context;
    private AppDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = new AppDatabase(context);
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void savedAccountsAreListedLastUsedFirstUpdatedAndDeleted() throws Exception {
        // As the login screen does: the task runs off the main thread on a database of its own.
        AppUser ann = new AppUser("11", "ann", "pw-ann", null);
        // Runs PlayServicesChecker as a Single on the io scheduler, with its own AppDatabase
        // rather than the test's, and blocks for the result. The checker is expected to hand back
        // the very AppUser it was given.
        assertSame(ann, Single.create(new PlayServicesChecker(new AppDatabase(context), new AppUserSource(ann)))
                .subscribeOn(Schedulers.io()).blockingGet());
        // Puts at least 5 ms between the two saves so they do not share a millisecond, which keeps
        // the expected last-written-first order unambiguous.
        Thread.sleep(5);
        new AppUserSource(new AppUser("22", "bob", "pw-bob", "bob.png")).execute(db);
        // After two distinct accounts are saved, the "userscount" preferences hold 2 under
        // "count".
        assertEquals(2, context.getSharedPreferences("userscount", Context.MODE_PRIVATE).getInt("count", 0));
        ArrayList<AppUser> users = db.getUsers();
        // Bob, saved last, is listed first, and his picture survives the round trip; ann follows.
        assertEquals("22", users.get(0).id);
        assertEquals("bob.png", users.get(0).pic);
        assertEquals("ann", users.get(1).name);

        Thread.sleep(5);
        // The name changes while the null third argument leaves the stored password as it was,
        // "pw-ann", as checked below.
        db.updateUser("11", "anna", null);
        db.updateUserPicture("11", "pic.png");
        users = db.getUsers();
        // Updating ann makes her the most recent account, so she moves ahead of bob.
        assertEquals("11", users.get(0).id);
        assertEquals("anna", users.get(0).name);
        assertEquals("pw-ann", users.get(0).password);
        assertEquals("pic.png", users.get(0).pic);

        // DeleteUserTask takes the numeric id 11 while getUser takes the string "11"; both address
        // the same account.
        assertEquals(Boolean.TRUE, new DeleteUserTask(11).execute(db));
        assertFalse(db.hasUser(11));
        assertNull(db.getUser("11"));
        assertEquals(1, db.getUsers().size());
    }

    @Test
    public void emptyTablesReadAsEmptyLists() {
        // On a fresh database every list query returns an empty list rather than null, and an
        // unknown definition id such as 5 gives null.
        assertTrue(db.getUsers().isEmpty());
        assertTrue(db.getAddons().isEmpty());
        assertTrue(db.getMyAddons().isEmpty());
        assertTrue(db.getBlackWords().isEmpty());
        assertNull(db.getObjectDefinition(5));
    }

    @Test
    public void blackWordsFeedTheProfanityFilter() {
        // The first save stores "old"; the second, with true, is expected to leave only "crap" and
        // "junk", since "old news" later passes the filter unchanged.
        new ReplaceBlackWordsTask(new String[]{"old"}, false).execute(db);
        new ReplaceBlackWordsTask(new String[]{"crap", "junk"}, true).execute(db);
        ProfanityFilter filter = new ProfanityFilter();
        filter.setWords(new HashSet(db.getBlackWords()));
        // A black word broken up by dots, or written in upper case, still makes filter return
        // null. Text with no black word comes back as it was.
        assertNull(filter.filter("what c.r.a.p is this"));
        assertNull(filter.filter("JUNK"));
        assertEquals("old news", filter.filter("old news"));
    }

    @Test
    public void addonsAndObjectDefinitionsAreSavedAndLoadedBack() {
        // The first save is read back from getAddons and the second from getMyAddons. The second
        // item's first constructor argument, 3, returns as parentId and matches the first addon's
        // id.
        new SaveAddonTask(new MenuAddonItem(0, 3, 12, 1, "shop", 5, "Shop"), true, 2).execute(db);
        new SaveAddonTask(new MenuAddonItem(3, 4, 13, 2, "gift", 6, "Gift"), true, 1).execute(db);
        MenuAddonItem addon = (MenuAddonItem) db.getAddons().get(0);
        assertEquals(3, addon.id);
        assertEquals(12, addon.icon);
        assertEquals("shop", addon.action);
        assertEquals("Shop", addon.text);
        MenuAddonItem mine = (MenuAddonItem) db.getMyAddons().get(0);
        assertEquals(3, mine.parentId);
        assertEquals("Gift", mine.text);

        // Fills each nested part of a Group2 (views with frames, menu objects, status user menus
        // and status items) so that the checks below cover every part after a save and load.
        Group2 g = new Group2();
        g.id = 40;
        g.version = 3;
        g.language = "en";
        g.name = "tree";
        ViewDef view = new ViewDef();
        view.frames.add(new FrameRef(7, 2));
        g.views.add(view);
        g.menuesObject.put(1, new MenuAddonItem(0, 1, 2, 3, "cut", 4, "Cut"));
        ArrayList ids = new ArrayList();
        ids.add(1);
        g.statusUserMenues.put(2, ids);
        StatusItem status = new StatusItem();
        status.phase = 5;
        status.refs.add(new FrameRef(8, 1));
        g.statusItems.put("grown", status);
        db.saveObjectDefinition(g);

        PlanetConfig config = new PlanetConfig(900);
        // LoadObjectTask yields a Pair: first holds the loaded Group2, and second equals the
        // PlanetConfig passed in.
        Pair pair = (Pair) new LoadObjectTask(40, config).execute(db);
        Group2 loaded = (Group2) pair.first;
        assertEquals(config, pair.second);
        assertEquals(40, loaded.id);
        assertEquals(3, loaded.version);
        assertEquals("tree", loaded.name);
        // The second FrameRef argument, 2, comes back as count, while the first argument of
        // FrameRef(8, 1) comes back as id at the end.
        assertEquals(2, loaded.views.get(0).frames.get(0).count);
        assertEquals("Cut", loaded.menuesObject.get(1).text);
        assertEquals(1, loaded.statusUserMenues.get(2).get(0));
        assertNotNull(loaded.statusItems.get("grown"));
        assertEquals(8, loaded.statusItems.get("grown").refs.get(0).id);
    }
}
