/*
 * Groups the scheme source, the fallback executor and the static and dynamic request parts in
 * package-visible final fields, so other classes in app.webclient can read them directly; the
 * class holds no logic of its own.
 */
package app.webclient;

import app.ktml.KtmlSource;
import app.network.DynamicPartSource;
import app.network.SchemeFallbackExecutor;
import app.network.StaticPart;

/** Fetches web files through the scheme's servers with the client identity. */
public final class WebFilesClient {
    final KtmlSource schemes;
    final SchemeFallbackExecutor executor;
    final StaticPart staticPart;
    final DynamicPartSource dynamicPart;

    public WebFilesClient(KtmlSource schemes, SchemeFallbackExecutor executor, StaticPart staticPart, DynamicPartSource dynamicPart) {
        this.schemes = schemes;
        this.executor = executor;
        this.staticPart = staticPart;
        this.dynamicPart = dynamicPart;
    }
}
