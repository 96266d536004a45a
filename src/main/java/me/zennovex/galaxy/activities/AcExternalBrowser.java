/*
 * Shows a web page in an in-app WebView under a toolbar with the up arrow enabled, taking the
 * address, request method and POST body from the launching Intent. The activity also supplies
 * request headers and device info by passing each call to the application object, so the app's
 * Application must be a GalaxyApplication or those casts throw.
 */
package me.zennovex.galaxy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.RequestHeaderProvider;
import app.network.StaticPart;
import app.network.DynamicPartSource;
import app.webview.GalaxyProvider;
import app.webview.PageView;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.DeviceInfoSource;

public class AcExternalBrowser extends AppCompatActivity implements RequestHeaderProvider, GalaxyProvider {
    private String postParams;
    private String url;
    WebView webView;
    PageView browserCallbacks = new NoOpCallbacks();
    public final static int DEFAULT_STATE = 0;

    @Override
    public final StaticPart getStaticHeaders() {
        return ((GalaxyApplication) getApplication()).getAppInfo();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_external_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.galaxy_toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because it was installed as the action bar
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.external_webview);
        webView.setFocusable(true);
        webView.setWebViewClient(new ExternalBrowserClient(this));
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network instead of
        // the cache.
        webView.getSettings().setCacheMode(2);
        Intent intent = this.getIntent();
        url = intent.getStringExtra("URL");
        postParams = intent.getStringExtra("postparams");
        String method = intent.getStringExtra("method");
        // Only an exact lowercase "get" loads by GET; any other or missing method posts, which
        // requires the "postparams" extra to be present or getBytes throws on null.
        if ("get".equals(method)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postParams.getBytes());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final DynamicPartSource getDynamicHeaders() {
        return ((GalaxyApplication) getApplication()).getAppSettings();
    }

    @Override
    public final DeviceInfoSource getGalaxy() {
        return ((GalaxyApplication) getApplication()).getDeviceInfo();
    }
}
