/*
 * Checks how DefaultLinkParser turns callback strings into link actions. It covers "  |key=value"
 * segments after a prefix, bare hrefs and "js:" script commands. The parser's first function
 * decodes with URLDecoder and the six others return null; each test asserts the type of the result
 * and its fields.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.menu.KeyValuePart;
import app.menu.MenuItem2;

import java.net.URLDecoder;

import kotlin.jvm.functions.Function1;

import me.zennovex.galaxy.http.BrowserMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultLinkParserTest {
    /**
     * Returns null for any input; it fills the six function slots after the decoder.
     */
    private static final Function1<String, Object> NONE = s -> null;
    private final CallbackParser parser = new DefaultLinkParser(s -> URLDecoder.decode(s), NONE, NONE, NONE, NONE, NONE, NONE);

    @Test
    public void namedActionsBecomeTheirLinkActions() {
        // The href is URL-decoded, so "Mars%20Base" becomes "Mars Base", and focus=3 comes back as
        // the level.
        PlanetEntry join = (PlanetEntry) parser.parseCallback("http://prefix/#  |action=join  |href=Mars%20Base  |focus=3");
        assertEquals("Mars Base", join.getPlanetName());
        assertEquals(3, join.getLevel());

        // postdata is split on "&" into quoted key and value parts, so the second part is b = 2;
        // history=1 comes back as a reload of true.
        PostRequest post = (PostRequest) parser.parseCallback("prefix  |action=post  |href=/save  |postdata=\"a\"=\"1\"&\"b\"=\"2\"  |history=1");
        assertEquals("/save", post.getUrl());
        assertTrue(post.getReload());
        KeyValuePart second = (KeyValuePart) post.getPostData().get(1);
        assertEquals("b", second.getKey());
        assertEquals("2", second.getValue());

        // action=exit yields the shared BackEvent instance.
        assertSame(BackEvent.INSTANCE, parser.parseCallback("prefix  |action=exit"));
        // A segment list with confirm but no action gives a DialogEvent. Its text is the decoded
        // "Sure?" and its action is a UrlFlag carrying the href.
        DialogEvent dialog = (DialogEvent) parser.parseCallback("prefix  |href=/x  |confirm=Sure%3F  |btn_yes=Yes");
        assertEquals("Sure?", dialog.getText());
        assertEquals("/x", ((UrlFlag) dialog.getAction()).getUrl());
    }

    @Test
    public void hrefsAndScriptCommands() {
        // A leading "-" before JOIN gives a planet entry that is not active.
        PlanetEntry frozen = (PlanetEntry) parser.parseCallback("-JOIN Mars");
        assertEquals("Mars", frozen.getPlanetName());
        assertFalse(frozen.getActive());
        // The bare href is decoded first, so "POST%20/form" yields a UrlToggle for "/form".
        UrlToggle toggle = (UrlToggle) parser.parseCallback("POST%20/form");
        assertEquals("/form", toggle.getUrl());
        // Runs of spaces inside the send text collapse to one, and edge spaces are trimmed.
        assertEquals("hello world", ((CommandEvent) parser.parseCallback("js: send: hello   world ")).getCommand());
        assertSame(PauseEvent.INSTANCE, parser.parseCallback("js: refresh:"));
    }

    @Test
    public void listActionBecomesAMenuWithConfirmation() {
        // lst and lst_action are both split on ":", so item B pairs with "post /b~Sure~Yes~No".
        // The tilde fields after the href hold the confirmation text and its two button labels.
        MenuHolder holder = (MenuHolder) parser.parseCallback("prefix  |lst=A:B  |lst_action=get /a:post /b~Sure~Yes~No  |title=T");
        assertEquals("T", holder.getMenu().getTitle());
        MenuItem2 b = holder.getMenu().getItems().get(1);
        assertEquals("post", b.getAction().getAction());
        assertEquals("/b", b.getAction().getHref());
        // BrowserMenuItem takes the href as its action value, "Sure" as its confirmation text and
        // "No" as its cancel button text.
        BrowserMenuItem item = new BrowserMenuItem(b);
        assertEquals("/b", item.action.value);
        assertEquals("Sure", item.confirmation.ktml);
        assertEquals("No", item.confirmation.cancelButtonText);
    }
}
