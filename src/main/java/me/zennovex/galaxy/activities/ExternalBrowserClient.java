/*
 * WebViewClient for the external browser activity. It keeps http and https links inside the
 * WebView and hands any other URL scheme to an installed app. When no app can take the scheme, it
 * shows an offer dialog that names the scheme.
 */
package me.zennovex.galaxy.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import browser.ui.SimpleOfferDialog;
import app.webview.DefaultPageView;

final class ExternalBrowserClient extends WebViewClient {

    final AcExternalBrowser browser;

    ExternalBrowserClient(AcExternalBrowser webViewActivity) {
        browser = webViewActivity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
        } else {
            // other schemes go to an app that can handle them
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(url);
            intent.setData(data);
            // resolveActivity returns null when no installed activity handles the intent; checking
            // it first avoids the ActivityNotFoundException that startActivity would throw.
            if (intent.resolveActivity(browser.getPackageManager()) != null) {
                browser.startActivity(intent);
            } else {
                String msg = browser.getString(R.string.CLIENT_TEXT_528) + " " +
                        data.getScheme();
                // The dialog takes the app's sync, request, cache and ad managers from
                // GalaxyApplication, and the activity's browserCallbacks, which must be a
                // DefaultPageView.
                final SimpleOfferDialog offerDialog = new SimpleOfferDialog(browser, browser.getLayoutInflater(),
                        ((GalaxyApplication) browser.getApplication()).getSyncManager(),
                        ((GalaxyApplication) browser.getApplication()).getRequestManager(),
                        ((GalaxyApplication) browser.getApplication()).getCacheManager(),
                        ((GalaxyApplication) browser.getApplication()).getAdManager(),
                        ((DefaultPageView) browser.browserCallbacks));
                offerDialog.showDialog(msg, "");
            }
        }
        // Returning true tells the WebView that this client handled every URL, including the http
        // ones it loads itself.
        return true;
    }
}
