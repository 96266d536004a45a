/*
 * Checks that the header actions of an HtmlPage, written out by JsonUtils.toRequestJson, come back
 * from jsonToPairs as equal actions of the same types.
 */
package app.webview3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.webview.FlagAction;
import app.webview.HtmlPage;
import app.webview.SealedAction;
import app.webview.ShowTextAction;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /** The page details PageCache saves come back as the same header actions. */
    @Test
    public void savedPageHeadersReadBackAsActions() throws Exception {
        List<SealedAction> headers = Arrays.asList(new ShowTextAction("Mail"), new FlagAction(true));
        String saved = JsonUtils.INSTANCE.toRequestJson(new HtmlPage("<p/>", "https://www.example/mail", "", headers));

        // The actions sit under the "headers" key of the saved JSON.
        List<SealedAction> read = JsonUtils.INSTANCE.jsonToPairs(new JSONObject(saved).getJSONObject("headers"));

        assertEquals(2, read.size());
        // Each action is checked by its type, so the test does not rely on the order in which
        // jsonToPairs returns them.
        for (SealedAction action : read) {
            if (action instanceof ShowTextAction) {
                assertEquals("Mail", ((ShowTextAction) action).getText());
            } else {
                assertTrue(((FlagAction) action).getFlag());
            }
        }
    }
}
