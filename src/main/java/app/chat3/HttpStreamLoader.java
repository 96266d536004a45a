/*
 * Fits Glide's model-loader contract so every image URL is fetched through the
 * SchemeRequestExecutor given at construction. buildLoadData pairs the GlideUrl, which serves as
 * the load's key, with a new HttpStreamFetcher.
 */
package app.chat3;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

import app.network.SchemeRequestExecutor;

/**
 * Glide loader that PlayServicesChecker builds: it fetches every GlideUrl through the scheme-aware
 * executor with an HttpStreamFetcher.
 */
final class HttpStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    private final SchemeRequestExecutor executor;

    HttpStreamLoader(SchemeRequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        return new LoadData<>(url, new HttpStreamFetcher(this.executor, url));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Claims every GlideUrl, whatever its scheme.
        return true;
    }
}
