package app.browser;

import app.webview.HtmlResult;
import sanitizer.HtmlSanitizer;

/**
 * A page's HTML as the older renderer fills it into its template: the cleaned body and the
 * external scripts that the renderer's scheme allows (HtmlSanitizer).
 */
final class PageContent {
    String body;
    final String scripts;

    PageContent(PageRenderer renderer, String html) {
        // Which external scripts survive depends on the renderer's historyStore.
        HtmlResult result = HtmlSanitizer.INSTANCE.sanitizeHtml(html, renderer.historyStore);
        this.body = result.getHtml();
        // The sanitizer's warnings carry the allowed scripts that the template fills in.
        this.scripts = result.getWarnings();
    }
}
