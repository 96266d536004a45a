package app.browser;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Each subscriber to the older renderer's pages (PageRenderer.getClient) joins its listeners, which
 * receive every page the renderer builds.
 */
final class ClientFactory implements ObservableOnSubscribe<PageEvent> {
    private final PageRenderer renderer;

    ClientFactory(PageRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void subscribe(ObservableEmitter<PageEvent> emitter) {
        // Subscribing only registers the emitter; it gets the pages built from now on, and none
        // are replayed.
        renderer.listeners.add(emitter);
    }
}
