/*
 * Checks that values written to local storage through the running app's repository can be read by
 * a second repository built on the same cache directories. Each entry's lifetime is honoured, and
 * session storage does not carry over. Each test writes through StorageBridge wrappers and reads
 * through bridges over the fresh repository, so a pass shows the data went through disk rather
 * than staying in one object.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import app.buffers.LruCache;
import app.diskcache.DiskCache;
import app.diskcache.DiskExtraStorage;
import app.diskcache.DiskStringStorage;
import app.memory.MemoryCache;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zennovex.galaxy.GalaxyApplication;

@RunWith(RobolectricTestRunner.class)
public class StorageRepositoryTest {

    private static StorageRepository appRepository() {
        return ((GalaxyApplication) RuntimeEnvironment.getApplication()).getCacheManager();
    }

    /** A new repository on the same cache directory, as the next start of the app builds it. */
    private static StorageRepository newRepository() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The second repository only sees the first one's local values if it opens the same
        // "stash" and "extra" directories under the app cache directory.
        return new StorageRepository(
                new Pair<>(new DiskStringStorage(DiskCache.open(new File(dir, "stash"), 1)),
                        new DiskExtraStorage(DiskCache.open(new File(dir, "extra"), 2))),
                new Pair<>(new MemoryCache(), new LruCache(3)));
    }

    @Test
    public void localValueWithTtlIsReadBeforeItExpiresAndGoneAfter() throws Exception {
        StorageBridge page = new StorageBridge(appRepository().localStorage());
        page.set("level", "7", 1);
        // A lifetime of 1 has run out by the end of the 1100 ms sleep below, while the entry
        // written with 0 is still readable after it, as the last assertion shows.
        page.set("name", "Ann", 0);
        StorageBridge later = new StorageBridge(newRepository().localStorage());
        assertEquals("7", later.get("level"));
        Thread.sleep(1100);
        // An expired or absent key reads as the empty string, not null.
        assertEquals("", later.get("level"));
        assertEquals("Ann", later.get("name"));
    }

    @Test
    public void sessionStorageIsNotKeptAcrossANewRepository() throws Exception {
        StorageBridge session = new StorageBridge(appRepository().sessionStorage());
        session.set("tab", "mail", 60);
        // The same key written to local storage afterwards leaves the session value as it was.
        new StorageBridge(appRepository().localStorage()).set("tab", "news", 60);
        assertEquals("mail", session.get("tab"));
        StorageRepository next = newRepository();
        assertEquals("", new StorageBridge(next.sessionStorage()).get("tab"));
        assertEquals("news", new StorageBridge(next.localStorage()).get("tab"));
    }
}
