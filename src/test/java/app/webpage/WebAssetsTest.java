/*
 * Checks the bundled web assets. The browser script is copied into the cache as web.js with the
 * checksum held in resources, and is copied again when its contents no longer match the checksum
 * saved in preferences. AssetWebCache reports the bundled CSS version until a download is saved;
 * after that it returns the saved version and an MD5 of the saved bytes.
 */
package app.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.webcache.AssetWebCache;
import me.zennovex.galachat.R;
import webassets.WebAssetVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class WebAssetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Hex MD5 of the file's current contents; the stream is closed once the hash is done.
     */
    private String md5(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return Md5.hex(in);
        }
    }

    @Test
    public void webJsIsCopiedAndReplacedWhenItsChecksumFails() throws Exception {
        String expected = context.getString(R.string.default_js_checksum);
        String path = new BrowserJsAsset(context).getCachedPath();
        File file = new File(path);
        assertEquals("web.js", file.getName());
        assertEquals(expected, md5(file));

        // The saved checksum is what the next BrowserJsAsset compares the file against, and commit
        // writes it before the file is overwritten.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_js_checksum), expected).commit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("broken".getBytes());
        }
        // Only the side effect matters here: finding "broken" where the bundled script should be,
        // this call writes the bundled copy back to the same path.
        new BrowserJsAsset(context).getCachedPath();
        assertEquals(expected, md5(file));
        assertTrue(new File(new BrowserCssAsset(context).getCachedPath()).getName().equals("web.css"));
    }

    @Test
    public void cacheGivesTheBundledVersionUntilADownloadIsSaved() {
        AssetWebCache cache = new AssetWebCache(context);
        WebAssetVersion bundled = cache.getCachedCss();
        assertEquals(Integer.parseInt(context.getString(R.string.default_css_version)), bundled.getVersion());
        assertEquals(bundled.getMd5(), cache.readCssMd5());

        byte[] newer = "body{}".getBytes();
        cache.saveCss(new WebAssetVersion(7, "abc"), newer);
        assertEquals(new WebAssetVersion(7, "abc"), cache.getCachedCss());
        // readCssMd5 is hashed from the stored bytes, not taken from the "abc" given with version
        // 7.
        assertEquals(Md5.hex(new java.io.ByteArrayInputStream(newer)), cache.readCssMd5());
    }
}
