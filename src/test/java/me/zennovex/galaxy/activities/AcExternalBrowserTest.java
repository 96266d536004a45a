/*
 * Robolectric tests of AcExternalBrowser, which is started by an intent with URL, method and
 * postparams extras. The open helper runs the activity through its full setup and returns its
 * WebView, whose shadow records the last URL passed to loadUrl. A GET is checked through the first
 * load and through a link sent to the installed WebViewClient. A POST is checked only by the
 * absence of any loadUrl.
 */
package me.zennovex.galaxy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zennovex.galachat.R;

/** The in-app browser: a GET loads its URL and keeps web links inside; a POST is no GET. */
@RunWith(RobolectricTestRunner.class)
public class AcExternalBrowserTest {

    private static WebView open(String method) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcExternalBrowser.class)
                .putExtra("URL", "https://www.starchat.example/services/?a=help")
                .putExtra("method", method)
                .putExtra("postparams", "a=1&b=2");
        // setup() runs create, start and resume, so any page load done while the activity starts
        // has already happened when the view is returned.
        return Robolectric.buildActivity(AcExternalBrowser.class, intent).setup().get().findViewById(R.id.external_webview);
    }

    @Test
    public void getLoadsTheUrlAndKeepsWebLinksInside() {
        WebView web = open("get");
        assertEquals("https://www.starchat.example/services/?a=help", shadowOf(web).getLastLoadedUrl());
        // A true result means the client handled the link itself, and the next assertion shows it
        // loaded the link into the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/page"));
        assertEquals("https://portal.example/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void postIsNotSentAsAGet() {
        // Robolectric's WebView records no postUrl: the POST shows as no GET.
        assertNull(shadowOf(open("post")).getLastLoadedUrl());
    }
}
