/*
 * Checks the language GalaxyApplication sets on start from the device locale. Ukrainian maps to
 * Russian, Catalan to Spanish and other languages to English, unless a "lang" preference is
 * stored. Also checks the signature getSign builds from a page's JSON parameters.
 */
package me.zennovex.galaxy;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GalaxyApplicationTest {

    /** Starts a fresh GalaxyApplication (Firebase, Facebook, AppMetrica through the libraries). */
    private static GalaxyApplication start() {
        // Robolectric creates the manifest's application for each test, so fetching it is enough
        // for its startup to have run.
        return (GalaxyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(qualifiers = "uk")
    public void ukrainianDeviceGetsRussian() {
        start();
        assertEquals("ru", Locale.getDefault().getLanguage());
    }

    @Test
    @Config(qualifiers = "ca")
    public void catalanDeviceGetsSpanish() {
        start();
        assertEquals("es", Locale.getDefault().getLanguage());
    }

    @Test
    @Config(qualifiers = "de")
    public void otherLanguagesGetEnglishAndAStoredChoiceWins() {
        GalaxyApplication app = start();
        assertEquals("en", Locale.getDefault().getLanguage());
        // The stored choice takes effect on the next configuration change, which this test
        // delivers by hand.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "pt").commit();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("pt", Locale.getDefault().getLanguage());
    }

    @Test
    public void getSignSignsTheSortedPageParameters() throws Exception {
        GalaxyApplication app = start();
        // MD5 hex of "a=1&b=x y": keys sorted whatever the JSON order, values as text.
        assertEquals("e515dabcafc1ae6e922d73974b6ccd48", app.getSign("{\"b\":\"x y\",\"a\":1}"));
    }
}
