package app.webfiles;

import app.webcache.AssetWebCache;
import app.webclient.WebFilesClient;

/** The web files: the asset cache's copies, with the client for newer ones; release() lets both go. */
public final class CachedWebFilesRepository implements WebFilesRepository {
    private WebFilesClient client;
    private AssetWebCache cache;

    public CachedWebFilesRepository(WebFilesClient client, AssetWebCache cache) {
        this.client = client;
        this.cache = cache;
    }

    /**
     * Drops this repository's references to the client and the cache; both fields are null
     * afterwards.
     */
    public void release() {
        this.client = null;
        this.cache = null;
    }
}
