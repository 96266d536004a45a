/*
 * Checks that action bar headers parsed by ParserUtils.parseHeaders reach the toolbar when
 * PageController loads a page. It covers title text, title and background colours, and what
 * tapping the title panel opens. The controller gets a PageEvents that records messages, a
 * TitleView over plain views, and a renderer that prefixes "<html>". Its BrowserActionBar parses
 * colours as hex with a "#" added and logs menus and links into one list. Each load is followed by
 * idling the main looper, so posted UI work runs before the checks.
 */
package app.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.ParserUtils;
import app.webview.HtmlPage;
import app.webview.SealedAction;
import browser.ui.BrowserActionBar;
import browser.ui.TitleView;
import kotlin.Unit;
import me.zennovex.galachat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class ToolbarHeadersTest {

    @Test
    public void responseHeadersSetTitleColoursAndMenu() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.GalaxyTheme);
        Toolbar toolbar = new Toolbar(ctx);
        View panel = new View(ctx);
        List<String> menus = new ArrayList<>();
        // Both colour functions add "#" before parsing, so "FF0000" becomes opaque red. The menu
        // callback logs the title and the first item's text, as in "Menu:Home", and the link
        // callback logs "link " plus the URL.
        BrowserActionBar bar = new BrowserActionBar(toolbar, panel, new View(ctx), 1f, 0, 0,
                c -> Color.parseColor("#" + c), () -> Unit.INSTANCE, c -> Color.parseColor("#" + c),
                (title, items) -> { menus.add(title + ":" + items.get(0).getText()); return Unit.INSTANCE; },
                url -> { menus.add("link " + url); return Unit.INSTANCE; });
        TextView title = new TextView(ctx);
        // The title formatter returns the text unchanged, so the shown title equals the header
        // value.
        TitleView titleView = new TitleView(title, new TextView(ctx), new ImageView(ctx), (text, c, size) -> text, null);
        List<String> shown = new ArrayList<>();
        PageEvents events = new PageEvents() {
            @Override public void showError(IOException error) { }
            @Override public void showMessage(String message) { shown.add(message); }
            @Override public void hideLoading() { }
        };
        // The renderer only prefixes "<html>", so showMessage is expected to receive
        // "<html><p>hi</p>".
        PageController controller = new PageController(events, titleView, null, bar, page -> "<html>" + page.getHtml());

        // The response headers as the page loader hands them to ParserUtils (HTTP/2 names are lower case).
        List<SealedAction> features = ParserUtils.Companion.parseHeaders(Arrays.asList(
                new kotlin.Pair<>("x-actionbar-title", "News"),
                new kotlin.Pair<>("x-actionbar-title-color", "FF0000"),
                new kotlin.Pair<>("x-actionbar-background-color", "00FF00"),
                new kotlin.Pair<>("x-actionbar-menu-title", "Menu"),
                new kotlin.Pair<>("x-actionbar-menu-items", "Home"),
                new kotlin.Pair<>("x-actionbar-menu-actions", "get /home")));
        controller.loadPage(new HtmlPage("<p>hi</p>", "https://portal.example/", null, features));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("News", title.getText().toString());
        // Colour.parseColor of "#FF0000" gives 0xFFFF0000, with full alpha added.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Arrays.asList("<html><p>hi</p>"), shown);
        // The menu opens when the title is tapped; a title link (X-ActionBar-Url) opens its page.
        assertTrue(menus.isEmpty());
        // The first tap opens the menu built from the title, items and actions headers.
        panel.performClick();
        // The second page carries only a title link, so the next tap opens that URL instead of a
        // menu.
        controller.loadPage(new HtmlPage("<p>hi</p>", "https://portal.example/", null,
                ParserUtils.Companion.parseHeaders(Arrays.asList(new kotlin.Pair<>("x-actionbar-url", "https://portal.example/news")))));
        shadowOf(Looper.getMainLooper()).idle();
        panel.performClick();
        assertEquals(Arrays.asList("Menu:Home", "link https://portal.example/news"), menus);
        // A page without them: the title opens nothing.
        controller.loadPage(new HtmlPage("<p>hi</p>", "https://portal.example/", null, Arrays.asList()));
        shadowOf(Looper.getMainLooper()).idle();
        panel.performClick();
        // The third page has no headers, so the tap adds nothing and the log keeps its two
        // entries.
        assertEquals(2, menus.size());
    }
}
