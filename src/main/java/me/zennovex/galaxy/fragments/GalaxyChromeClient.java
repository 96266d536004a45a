/*
 * A web chrome client that accepts JavaScript alerts automatically and grants more database
 * storage when a page reaches its quota.
 */
package me.zennovex.galaxy.fragments;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

final class GalaxyChromeClient extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        return super.onConsoleMessage(message);
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // Confirming and returning true ends the alert at once, with no dialog shown.
        jsResult.confirm();
        return true;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The new quota is twice the estimated size; for example, a 3 MB estimate grants 6 MB.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
    }
}
