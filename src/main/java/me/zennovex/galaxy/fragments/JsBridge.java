/*
 * Exposes a hosted page's JavaScript calls to the native BrowserFragment, acting directly on that
 * fragment's fields for history, the pending page, the message handler and image-post state.
 * Navigation calls such as goBack and getPageInformation move pages between pageHistory and
 * currentPage, and UI work is posted to the WebView's thread. Form posts from sendPost funnel
 * through loadAdUrl, which parses a "prefix  |key=value" command string and a field map into a
 * POST request. Server-known fields are filled with device and session values before the request
 * goes out. Camera and gallery picks only record their target and start an activity; the
 * fragment's result handling finishes the post.
 */
package me.zennovex.galaxy.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import billing.BillingUtils;
import app.device.DeviceState;
import okhttp3.FormBody;
import okhttp3.Request;
import app.measurement.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcExternalBrowser;
import me.zennovex.galaxy.activities.AcGalaxyBrowserStart;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.http.PageModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    /**
     * Every bridge call reads and writes this fragment's state, so the bridge lives only as long
     * as the fragment it was built with.
     */
    final BrowserFragment browserFragment;

    public JsBridge(BrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    /**
     * Pops the last page and shows it again: pages without a name are reopened by URL, named pages
     * are restored and refetched by name. A dialog panel is dismissed even when the history is
     * empty.
     */
    @JavascriptInterface
    public final void goBack() {
        BrowserFragment browser = browserFragment;
        if (!browser.pageHistory.empty()) {
            browser.currentPage = (PageModel)browser.pageHistory.pop();
            browser.prefetchPage(browser.currentPage);
            if (browser.currentPage.name == null || browser.currentPage.name.length() == 0) {
                browser.openUrl(browser.currentPage.url, true);
            } else {
                browser.restoredPage = browser.currentPage;
                browser.updateActionBar();
                browser.fetchPageContent(browser.currentPage.name);
            }
        }
        if(browser.isDialog) {
            browser.dismiss();
        }
    }

    /** The page's answer to getPageInformation: 'new_page' shows the page loaded meanwhile, 'close' closes the panel. */
    @JavascriptInterface
    public final void getPageInformation(final String action, String scroll, String postparams) {
        final BrowserFragment browser = browserFragment;
        // JavaScript interface calls arrive off the UI thread, so history and page changes are
        // posted to the WebView's thread.
        browser.webView.post(() -> {
            if ("new_page".equals(action) && browser.pendingPage != null) {
                // The current page is pushed before the pending one replaces it, so a later goBack
                // returns to it.
                browser.pageHistory.push(browser.currentPage);
                browser.pendingPage.cacheEnabled = false;
                BrowserFragment.onPageLoaded(browser, browser.pendingPage);
            } else if ("close".equals(action) && browser.messageHandler != null) {
                browser.messageHandler.sendEmptyMessage(21042015);
            }
        });
    }

    /**
     * A dialog closes at once; otherwise the page is asked through getPageInformation('close'),
     * whose answer comes back to the method above and reaches the message handler.
     */
    @JavascriptInterface
    public final void closePage() {
        BrowserFragment browser = browserFragment;
        if(browser.isDialog) {
            browser.dismiss();
        } else {
            browser.webView.post(() -> browser.webView.loadUrl("javascript:getPageInformation('close');"));
        }
    }

    /**
     * Forwards method as the message's first argument and the text as its object; nothing is sent
     * when no handler is set.
     */
    @JavascriptInterface
    public final void postMessage(int method, String message) {
        BrowserFragment browser = browserFragment;
        if(browser.messageHandler != null) {
            browser.messageHandler.sendMessage(browser.messageHandler.obtainMessage(24042015, method, 0, message));
        }
        if(browser.isDialog) {
            browser.dismiss();
        }
    }

    /**
     * Makes a uniquely named, empty JPEG in the app's external pictures folder; createTempFile
     * adds its own digits after the timestamp prefix, so two photos in one second do not clash.
     * IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = browserFragment.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }

    /**
     * Records where and how the photo is to be posted, then starts the camera; the stored URL,
     * data and history flag are left for the fragment once the result returns.
     */
    public final void takePhoto(String url, String data, boolean history)
    {
        // A URL starting with "#" or its encoded form "%23" is an anchor and is resolved through
        // the client; any other URL is kept as given.
        browserFragment.imagePostUrl = (url.startsWith("#") || url.startsWith("%23")) ?
                browserFragment.client.resolveAnchor(url) : url;

        browserFragment.imagePostHistory = history;
        browserFragment.imagePostData = data;

        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared with the camera app through a content URI whose authority is
                // the package name plus ".fileprovider"; getUriForFile throws if no provider
                // matches, and that lands in the outer catch.
                Uri photoURI = FileProvider.getUriForFile(browserFragment.context, browserFragment.context.getPackageName() + ".fileprovider", photoFile);
                // The URI is kept on the fragment because the camera writes to it and returns no
                // image data when EXTRA_OUTPUT is set.
                browserFragment.externalUri = photoURI;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                browserFragment.startActivityForResult(takePictureIntent, 666);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same recording of target and history as takePhoto, but the image comes from any openable
     * image provider; its request code differs from the camera's so the two results can be told
     * apart.
     */
    public final void pickImage(String url, String data, boolean history) {

        browserFragment.imagePostUrl = (url.startsWith("#") || url.startsWith("%23")) ?
                browserFragment.client.resolveAnchor(url) : url;

        browserFragment.imagePostHistory = history;
        browserFragment.imagePostData = data;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        browserFragment.startActivityForResult(i, 668);
    }

    /**
     * Removes the "smileBox" child fragment only while it is visible, then opens the URL without
     * the flag goBack passes.
     */
    @JavascriptInterface
    public final void loadPageAfterSmileBox(String url) {
        BrowserFragment browser = browserFragment;
        androidx.fragment.app.FragmentManager mng = browser.getChildFragmentManager();
        androidx.fragment.app.Fragment prev = mng.findFragmentByTag(
                "smileBox");

        if(prev != null && prev.isVisible()) {
            FragmentTransaction ft = mng.beginTransaction();
            ft.remove(prev);
            ft.commit();
        }


        browser.openUrl(url, false);
    }

    @JavascriptInterface
    public final void selectPlanet(String planetData) {
        // Expects exactly "first;second", for example "12;Alpha" gives selectPlanet("12",
        // "Alpha"); "12" or "a;b;c" is ignored.
        String[] data =  planetData.split(";");
        if(data.length != 2)
            return;
        FragmentActivity activity = browserFragment.getActivity();
        // Only AcGalaxyPlanet handles the choice; in any other activity the call does nothing.
        if(activity instanceof AcGalaxyPlanet) {
            ((AcGalaxyPlanet)activity).selectPlanet(data[0], data[1]);
        }
    }

    @JavascriptInterface
    public final void loadAdUrl(String inUrl, String jsonMap) {
        BrowserFragment browser = browserFragment;
        // Posts are dropped while a page is still loading, so a double tap cannot send two
        // requests.
        if(browser.pageLoading)
            return;

        int append = 0;
        String targetUrl = inUrl;
        String decodedUrl = inUrl;
        // Skip the scheme and any leading slashes
        if(inUrl.startsWith("http")) {
            decodedUrl = inUrl.substring(5);
            while (decodedUrl.startsWith("/"))
                decodedUrl = decodedUrl.substring(1);
        }

        // Parameters packed after "prefix" as key=value pairs separated by "  |"
        if(decodedUrl.startsWith("prefix")) {
            // The separator "  |" may arrive raw or URL-encoded as "%20%20|" or "%20%20%7C", so
            // all three forms split.
            String[] mapStrings = decodedUrl.split("\\%20\\%20\\||  \\||\\%20\\%20\\%7C");
            HashMap<String, String> map = new HashMap<>();
            for(int i = 0; i < mapStrings.length; ++i) {
                if(mapStrings[i].startsWith("prefix"))
                    continue;

                String key = mapStrings[i].substring(0, mapStrings[i].indexOf("="));
                String value = (mapStrings[i].indexOf("=") + 1) >= mapStrings[i].length() ? "" : mapStrings[i].substring(mapStrings[i].indexOf("=") + 1);
                // Literal percent and plus signs are protected before decoding: "a+b" becomes
                // "a%2Bb" and decodes to "a+b" instead of "a b", and a trailing "50%" becomes
                // "50%25" and decodes to "50%".
                value = value.replaceAll("\\%\\%", "%25%").replaceAll("\\+", "%2B");
                if(value.endsWith("%"))
                    value = value.substring(0, value.length() - 1) + "%25";
                try {
                    // On a malformed escape the value keeps its pre-decode form instead of failing
                    // the whole post.
                    value = URLDecoder.decode(value);
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
                map.put(key, value);
            }

            // Without an href the whole command string is used as the URL; history "1" keeps the
            // current page in history.
            targetUrl = map.containsKey("href") ? map.get("href") : decodedUrl;

            if(map.containsKey("history") && "1".equals(map.get("history"))) {
                append = 1;
            }
        }
        // Strips the quoted pair format's outer quote and trailing quote-ampersand:
        // "a"="1"&"b"="2"& becomes a"="1"&"b"="2, which the split below turns into a=1 and b=2.
        if(jsonMap.endsWith("&"))
            jsonMap = jsonMap.substring(1, jsonMap.length() - 2);
        String url = browser.normalizeUrl(targetUrl);

        // A message dialog with no parent client has nowhere to load the result, so it just
        // closes.
        if(browser.parentClient == null && browser.getTag() != null && browser.getTag().equals("dialogMessage")) {
            browser.dismiss();
            return;
        }
        Request.Builder rb = new Request.Builder();
        rb.url(url);
        ArrayMap<String, String> p = new ArrayMap<>();

        try {
            // Fields come from a JSON object when the text parses; otherwise the quoted
            // "key"="value" pair format is split below.
            JSONObject jsonOb = new JSONObject(jsonMap);
            Iterator<String> keys = jsonOb.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = jsonOb.getString(key);
                p.put(key, value);
            }
        } catch (JSONException e) {
            String[] map = jsonMap.split("\"\\&\"");

            for(String s : map) {
                String[] ns = s.split("\"\\=\"");
                if(ns.length == 0)
                    break;
                String key = ns[0];
                String value = (ns.length == 1 ? "" : ns[1]);
                // Values in the pair format may carry HTML-escaped quotes and ampersands, which
                // are turned back into plain characters.
                value = value.replaceAll("\\&quot;", "\"").replaceAll("\\&amp;", "&");
                try {
                    value = value.replaceAll("\\\\\\\\", "\\");
                } catch (Exception ex) {
                }
                p.put(key, value);
            }
        }

        FormBody.Builder params = new FormBody.Builder();
        // Known keys have their page-supplied value replaced with device or session values; any
        // key that ends up null is sent as an empty string.
        for(String s : p.keySet()) {
            String v = p.getOrDefault(s, null);
            if(s.equals("partner") || s.equals("jad_PartID")) {
                v = browser.session.getPartner();
            } else if(s.equals("jad_userID")) {
                v = browser.session.statusCode;

                if(v == null) {
                    v = "0";
                }

            } else if(s.equals("jad_androidId")) {
                v = Settings.Secure.getString(browser.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if(s.equals("jad_DeviceId")) {
                // The device value is an MD5 of the model, the Android ID and a fixed suffix, so
                // it stays stable for one install and device.
                v = AppUtils.md5Hex(Build.MODEL + Settings.Secure.getString(browser.context.getContentResolver(), Settings.Secure.ANDROID_ID) + "02:00:00:00:00:00");
            } else if(s.equals("jad_androidId_md5")) {
                v = AppUtils.md5Hex(Settings.Secure.getString(browser.context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } else if(s.equals("jad_advertisingId")) {
                FragmentActivity activity = browser.getActivity();
                if(activity instanceof AcGalaxyPlanet) {
                    v = ((AcGalaxyPlanet)activity).getAdvertisingId();
                } else if(activity instanceof AcGalaxyBrowserStart) {
                    v = ((AcGalaxyBrowserStart)activity).getAdvertisingId();
                }
                // A fixed marker is sent when neither activity type supplies an advertising ID.
                v = v != null ? v : "E_5";
            } else if(s.equals("jad_advertisingId_md5")) {
                FragmentActivity activity = browser.getActivity();
                if(activity instanceof AcGalaxyPlanet) {
                    v = BillingUtils.md5(((AcGalaxyPlanet)activity).getAdvertisingId());
                } else if(activity instanceof AcGalaxyBrowserStart) {
                    v = BillingUtils.md5(((AcGalaxyBrowserStart)activity).getAdvertisingId());
                }
            } else if(s.equals("jad_referrerString")) {
                v = PreferenceManager.getDefaultSharedPreferences(browser.context).getString("referrer_string", "");
            } else if(s.equals("jad_locale")) {
                GalaxyApplication app = (GalaxyApplication)browser.getActivity().getApplication();
                if(app != null) {
                    v = app.getLocaleTag();
                }
            } else if(s.equals("reg_auth_code")) {
                // A registration code adds three extra fields before the code itself is sent with
                // its page value; the last field packs width, height, model, OS and client version
                // into one formatted string.
                String registerCode = p.getOrDefault(s, null);
                params.add("reg_auth_type", "2");
                params.add("reg_auth_key", DeviceState.encode(2, registerCode));

                params.add("reg_phone", String.format(Locale.ROOT, "%1$d %2$d 1 2 :%3$s %4$s %5$s", DeviceState.getInstance().getWidthDp(), DeviceState.getInstance().getHeightDp(), browser.session.getDeviceModel(), browser.session.getOsVersion(), browser.session.getClientVersion()));
            }
            if(v == null)
                v = "";
            params.add(s, v);
        }
        rb.post(params.build());
        // The request tag marks whether history is skipped: history "1" leaves the tag null, and
        // anything else tags it ".nohistory".
        HashMap<String, String> flags = append != 0 ? null : new HashMap<>();

        if(flags != null)
            flags.put(".nohistory", "nohistory");
        rb.tag(flags);

        Request req = rb.build();

        // With a parent client the panel closes and the parent's client loads the response;
        // otherwise this fragment's own client does.
        if(browser.parentClient != null)
            browser.dismiss();
        BrowserFragment.sendRequest(browser, req, browser.parentClient != null ? browser.parentClient : browser.client, browser.loadCallback);
    }

    /** The page's form posted to href in the panel, as loadAdUrl posts it; history "1" keeps the page before. */
    @JavascriptInterface
    public final void sendPost(String href, String jsonPostParams, String history) {
        // Builds the same command string a link would carry, e.g. href "a b" becomes "prefix
        // |href=a%20b  |history=1", which loadAdUrl decodes back to "a b".
        loadAdUrl("prefix  |href=" + encode(href) + "  |history=" + history, jsonPostParams);
    }

    /**
     * Passes a null history, so the command carries no history field.
     */
    @JavascriptInterface
    public final void postExtBrowser(String href, String jsonPostParams) {
        postExtBrowser(href, jsonPostParams, null);
    }

    /** The page's form posted to href in AcExternalBrowser, as an extlinkpost link with postdata. */
    @JavascriptInterface
    public final void postExtBrowser(String href, String jsonPostParams, String history) {
        String command = "prefix  |action=extlinkpost  |href=" + encode(href) + "  |postdata=" + encode(jsonPostParams)
                + (history != null ? "  |history=" + history : "");
        // Handled on the WebView's thread, as if the page had followed the command link.
        browserFragment.webView.post(() -> browserFragment.handleUrlCommand(command, true));
    }

    /** The recovery code among the page's fields (JSON, or "key"="value"& pairs) logs in again with it. */
    @JavascriptInterface
    public final void recoveryCode(String postParams) {
        // optString yields an empty string when the field is missing, so a missing code fails the
        // length check below.
        String code = "";
        try {
            code = new JSONObject(postParams).optString("recovery_code");
        } catch (JSONException e) {
            Matcher pair = Pattern.compile("\"recovery_code\"=\"([^\"]*)\"").matcher(postParams);
            if (pair.find()) code = pair.group(1);
        }
        Context context = browserFragment.context;
        // Codes shorter than eight characters after trimming show an error dialog and start
        // nothing.
        if (code.trim().length() < 8) {
            showDialog(context.getString(me.zennovex.galachat.R.string.CLIENT_TEXT_7), context.getString(me.zennovex.galachat.R.string.CLIENT_TEXT_454));
            return;
        }
        SharedPreferences cache = context.getSharedPreferences(context.getString(me.zennovex.galachat.R.string.sp_main_cache), Context.MODE_PRIVATE);
        Intent intent = new Intent(context, AcGalaxyPlanet.class);
        intent.putExtra("action", "recovery");
        intent.putExtra("recovery", code);
        // The stored user ID and password are read into the intent before the cache is cleared;
        // reversing these steps would pass empty strings.
        intent.putExtra("historyId", cache.getString(context.getString(me.zennovex.galachat.R.string.sp_main_cache_user_id), ""));
        intent.putExtra("historyPwd", cache.getString(context.getString(me.zennovex.galachat.R.string.sp_main_cache_user_pwd), ""));
        // commit writes synchronously, so the cache is empty before AcGalaxyPlanet starts.
        cache.edit().clear().commit();
        browserFragment.startActivity(intent);
    }

    /**
     * URLEncoder turns spaces into "+", which loadAdUrl would keep as a literal plus, so they
     * become "%20"; "a b&c" gives "a%20b%26c".
     */
    private static String encode(String value) {
        return java.net.URLEncoder.encode(value).replace("+", "%20");
    }

    @JavascriptInterface
    public final void openCustomTab(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://")))
            url = "http://" + url;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setToolbarColor(browserFragment.context.getResources().getColor(me.zennovex.galachat.R.color.ab_bg_newlight));
        builder.setNavigationBarColor(browserFragment.context.getResources().getColor(me.zennovex.galachat.R.color.status_bar_dark));

        CustomTabsIntent customTabsIntent = builder.build();
        // Falls back from a custom tab to any app that views the URL, then to AcExternalBrowser
        // with a GET; the dialog closes whichever path runs.
        try {
            customTabsIntent.launchUrl(browserFragment.context, Uri.parse(url));
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserFragment.context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                //fallback
                Intent i = new Intent(browserFragment.context, AcExternalBrowser.class);
                i.putExtra("URL", url);
                i.putExtra("method", "get");
                browserFragment.startActivity(i);
            }
        }
        if(browserFragment.isDialog)
            browserFragment.dismiss();
    }

    /**
     * Shows the content in a new BrowserFragment message dialog that carries this fragment's auth
     * extras and client; a null title is left out of the arguments.
     */
    @JavascriptInterface
    public final void showDialog(String title, String content) {
        BrowserFragment browser = browserFragment;
        FragmentTransaction ft = browser.getChildFragmentManager().beginTransaction();

        BrowserFragment dialog = new BrowserFragment();
        Bundle args = new Bundle();
        browser.putAuthExtras(args);
        if(title != null)
            args.putString("title", title.trim());

        dialog.setArguments(args);
        dialog.showMessageDialog(browser.client, content);
        try {
            // The tag "dialogMessage" is what loadAdUrl checks to close such a dialog instead of
            // posting; an IllegalStateException, as when state is already saved, leaves no dialog
            // shown.
            dialog.show(ft, "dialogMessage");
        } catch (IllegalStateException e) {
        }
    }
}
