package ui.planet;

import app.webview.HtmlPage;
import browser.host.BrowserHost;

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
    public final void close() {

        panel.hidePanel();
    }

    @Override public final void onProgress(int progress) { }
    @Override public final String renderPage(HtmlPage ktml) {

        return panel.presenter.render(ktml);
    }

    @Override public final void submitForm(String formData) { }
    @Override public final void showMessage(String str) { }

    @Override public final void showLoader(boolean show) { }
    @Override public final void onLoaded() { }
}
