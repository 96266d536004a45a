package ui.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.List;

import app.menu.ListAction;
import app.menu.ListIcon;
import app.menu.MenuItem2;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.fragments.BrowserFragment;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.services.SvGalaxy;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import me.zennovex.galaxy.OpenActivities;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The planet's menus (bottom sheet and dialog) hand the chosen item to the planet. */
@RunWith(RobolectricTestRunner.class)
public class PlanetMenusTest {

    @Rule
    public final OpenActivities activities = new OpenActivities();
    private SvGalaxy service;

    @After
    public void stop() {
        service.getSession().shutdown();
    }

    private AcGalaxyPlanet planet() {
        service = Robolectric.setupService(SvGalaxy.class);
        service.getSession().userId = 5;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SvGalaxy.class), service.onBind(null));
        return activities.open(AcGalaxyPlanet.class, new Intent(RuntimeEnvironment.getApplication(), AcGalaxyPlanet.class));
    }

    private static MenuAddonItem item(int id, int parent, int type, String action, String text) {
        MenuAddonItem item = new MenuAddonItem();
        item.id = id;
        item.parentId = parent;
        item.type = type;
        item.action = action;
        item.text = text;
        return item;
    }

    private static ListView shownList(FragmentManager fm) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment menu = (DialogFragment) fm.findFragmentByTag("dialogMenu");
        assertNotNull(menu);
        return menu.requireView().findViewById(R.id.menulist);
    }

    @Test
    public void folderOpensTheBottomSheetWhoseItemRunsOnThePlanet() {
        AcGalaxyPlanet planet = planet();
        planet.client.registerAddon(item(31, 30, 4, "24", "Leave a note"));
        planet.pendingMessages.add(me.zennovex.galaxy.fragments.ConfirmDialogFragment.newInstance("Mail", "2 new", false, null, 0));
        // a tap beside the sheet hides it: nothing is chosen and the queued message waits
        planet.openMenuItem(5, null, 0, item(30, 0, 0, "", "Friends"));
        ((View) shownList(planet.getSupportFragmentManager()).getRootView().findViewById(R.id.bottom_sheet_panel).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(planet.getSupportFragmentManager().findFragmentByTag("dialogMenu"));
        assertEquals(1, planet.pendingMessages.size());
        planet.openMenuItem(5, null, 0, item(30, 0, 0, "", "Friends"));
        ListView list = shownList(planet.getSupportFragmentManager());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the type 4 "24" item asks for text; the sheet hides and is gone, and its dismissal shows the queued message
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("dialogInput"));
        assertNull(planet.getSupportFragmentManager().findFragmentByTag("dialogMenu"));
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("dialogMessage"));
    }

    @Test
    public void browserPanelsMenuCommandShowsTheDialogWhoseItemRunsInThePanel() throws Exception {
        webserver.WebServer.ensureStarted();
        AcGalaxyPlanet planet = planet();
        planet.openInBrowser("chat.example/services/?a=news", true);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment panel = (BrowserFragment) planet.getSupportFragmentManager().findFragmentByTag("browser");
        awaitPanel(panel, "chat.example/services/ news");
        // a page's menu command: one entry, whose action opens another page
        panel.handleUrlCommand("prefix  |title=Menu  |lst=Friends  |lst_action=prefix%2520%2520%257Chref=chat.example/services/%253Fa=friends", true);
        ListView list = shownList(panel.getChildFragmentManager());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the entry's page came: the panel asks the shown page for its state before it shows the new one
        ShadowWebView web = shadowOf((android.webkit.WebView) panel.requireView().findViewById(R.id.wv_browser));
        for (int i = 0; i < 200 && !"javascript:getPageInformation('new_page');".equals(web.getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("javascript:getPageInformation('new_page');", web.getLastLoadedUrl());
        assertNull(panel.getChildFragmentManager().findFragmentByTag("dialogMenu"));
    }

    /** Idles the main looper until the panel's page holds the text (the page loader runs meanwhile). */
    private static void awaitPanel(BrowserFragment panel, String text) throws InterruptedException {
        ShadowWebView web = shadowOf((android.webkit.WebView) panel.requireView().findViewById(R.id.wv_browser));
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text)) return;
            Thread.sleep(20);
        }
        throw new AssertionError("no page with " + text + " in the browser panel");
    }

    @Test
    public void pagesMenuDialogHandsTheChosenActionToThePlanet() {
        AcGalaxyPlanet planet = planet();
        planet.getPageView().onPostData("Moderation", (List) List.of(
                new MenuItem2("Ban", null, new ListAction("post", "BAN 7", "0", ""), new ListIcon("Sure?", "Yes", "No"))));
        ListView list = shownList(planet.getSupportFragmentManager());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the action asks for its confirmation before it goes to the server
        assertNotNull(planet.getSupportFragmentManager().findFragmentByTag("confirmation"));
        assertNull(planet.getSupportFragmentManager().findFragmentByTag("dialogMenu"));
    }
}
