/*
 * Sanitizes server HTML against a scheme whose only reserved server is cdn.example. The click
 * handler, the inline script and the relative and foreign script sources are removed. The script
 * from the reserved host also leaves the page but is returned in the warnings string.
 */
package sanitizer;

import static org.junit.Assert.assertEquals;

import app.webview.HtmlResult;
import model.HistoryStore;
import model.ReservedServer;
import model.SchemeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlSanitizerTest {

    @Test
    public void serverHtmlLosesItsScriptsAndKeepsAllowedExternalOnes() {
        HistoryStore scheme = new SchemeBuilder().setVersion(1)
                .addReservedServer(new ReservedServer("cdn.example")).build();
        String page = "<body><p onclick=\"steal()\">Hi</p><script>alert(1)</script>"
                + "<script src=\"js/local.js\"></script>"
                + "<script src=\"https://cdn.example/app.js\"></script>"
                + "<script src=\"https://evil.example/x.js\"></script></body>";

        HtmlResult result = HtmlSanitizer.INSTANCE.sanitizeHtml(page, scheme);

        // The output is reformatted, with a newline and a one-space indent for each nesting level.
        assertEquals("<body>\n <p>Hi</p>\n</body>", result.getHtml());
        assertEquals("<script src=\"https://cdn.example/app.js\"></script>", result.getWarnings());
    }
}
