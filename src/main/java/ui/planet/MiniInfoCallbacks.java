/*
 * Adapts browser host events for a MiniInfoPanel. A finished load hides the panel, page keys come
 * from the panel's presenter, and every other event is ignored.
 */
package ui.planet;

import app.webview.HtmlPage;
import app.pageview.BrowserHost;

/**
 * Minimal {@link BrowserHost} callbacks for the mini-info bottom panel.
 * The panel can only be hidden.
 */
final class MiniInfoCallbacks implements BrowserHost {
    final MiniInfoPanel panel;

    MiniInfoCallbacks(MiniInfoPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onLoadEnd() {

        // Runs on each load end, whether or not the panel is currently shown.
        panel.hidePanel();
    }

    @Override public final void onProgress(int progress) { }
    @Override public final String keyFor(HtmlPage ktml) {

        // The key is whatever the presenter's render returns for this page.
        return panel.presenter.render(ktml);
    }

    @Override public final void onTitle(String formData) { }
    @Override public final void onUrl(String str) { }

    @Override public final void onBusy(boolean show) { }
    @Override public final void onLoadStart() { }
}
