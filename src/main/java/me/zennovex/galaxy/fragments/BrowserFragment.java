package me.zennovex.galaxy.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import actions.ActionProvider;
import app.browser.BrowserWebViewClient;
import app.browser.PageRenderer;
import app.browser.StreamRequestBody;
import app.menu.MenuItemListener;
import chat.QuitListener;
import callbacks.ScrollStateProvider;
import androidx.collection.ArrayMap;
import app.chat3.AppPrefs;
import app.chat3.BoundedStack;
import app.stats.StatsLogger;
import app.device.DeviceState;
import ui.planet.ActionResultListener;
import ui.planet.MenuDialogFragment;
import ui.planet.SmileDialogFragment;
import app.menu.TipsProvider;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import app.storage.StorageBridge;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.activities.AcAstral;
import me.zennovex.galaxy.activities.AcExternalBrowser;
import me.zennovex.galaxy.activities.AcGalaxyBrowserStart;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.activities.AcSettings;
import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.BrowserMenuItem;
import me.zennovex.galaxy.http.ConfirmationModel;
import me.zennovex.galaxy.http.GalaxyHttpErrorException;
import me.zennovex.galaxy.http.PageModel;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.views.GalaxySwipeRefreshLayout;
import me.zennovex.galaxy.views.GalaxyWebView;
import app.network.NetworkClient;
import app.network.ResultListener;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.storage.StorageRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own Handler.Callback for the WebView client's uiHandler, as the menu and
 * action listener for the dialogs it opens, and as the scroll callback for the refresh layout.
 */
@Deprecated
public class BrowserFragment extends AppCompatDialogFragment implements
        Handler.Callback, MenuItemListener, ActionProvider, ScrollStateProvider, ActionResultListener {

    /**
     * Set by the first foldBrowser call. onPause checks it so it folds only once, and the
     * endPageLoading branch of handleUrlCommand checks it to send a fold that had to wait for
     * parsing.
     */
    private boolean browserFolded = false;
    /**
     * Set true when the page script reports endPageLoading; foldBrowser sends emitBrowserFolded
     * only after that.
     */
    private boolean parseCompleted = false;

    /**
     * Set when an external POST browser is opened for a link that is not kept in history; the next
     * onPause clears it and steps back through jsBridge.
     */
    private boolean returnToBrowser = false;
    /**
     * Counter read and reset by the 23101987 branch of handleMessage.
     */
    private int timeoutCount = 0;
    GalaxyWebView webView;
    JsBridge jsBridge;
    /**
     * Page to show when the view is ready. It comes from saved state (onCreate and
     * onActivityCreated) or from showMessageDialog when no WebView exists yet.
     */
    PageModel restoredPage;
    /**
     * Holds a loaded cacheable page while the script is asked for page information; the page is
     * not shown by onPageLoaded in that case.
     */
    PageModel pendingPage;
    PageModel currentPage;
    /**
     * Screen orientation captured in onCreate. It is stamped on each shown page and saved, so a
     * recreated fragment can tell a rotation from another restart.
     */
    int orientation;
    long saveInstanceTime;
    /**
     * Chooses sendPlain instead of sendWithRetry for every request this fragment makes.
     */
    private boolean isBrowserStart = false;
    /**
     * Set in onCreateDialog. From then on it selects the dialog layout, a top offset of zero when
     * reloading, and skips the action-bar messages.
     */
    boolean isDialog = false;
    /**
     * Semicolon-separated tokens ("sms", "back") that onDismiss carries out on the parent browser,
     * or sends to the host when there is no parent fragment.
     */
    private String dismissAction; // may be "sms"
    /**
     * Copied into client.layoutMode. It is 1 when the arguments ask for fullWindow and 2 when they
     * ask for isRegistration; registration wins if both are set.
     */
    private int displayMode = 0;
    PageRenderer client;
    /**
     * Renderer of the outermost enclosing BrowserFragment. When it is set, loads go through it
     * instead of client, so they appear in the outer panel.
     */
    PageRenderer parentClient;
    /**
     * Wraps the host's Handler.Callback. It is null between onDestroyView and the next
     * onCreateView, and after onDetach, so every send checks it first.
     */
    Handler messageHandler;
    String title;
    boolean pageLoading = false;
    // load results callback
    ResultListener loadCallback;
    BoundedStack pageHistory;
    float density;
    // for countdown, dialog-only
    private long countdownMillis;
    CountDownTimer countdownTimer;
    TextView countdownView;
    /**
     * Wraps this fragment's handleMessage. BrowserWebViewClient posts to it, and onDetach clears
     * its queue.
     */
    Handler uiHandler;

    private NetworkClient pageLoader;
    private GalaxySwipeRefreshLayout refreshLayout;
    private View rootView;
    private StorageRepository storageProvider;
    private TipsProvider hostCallback;
    /**
     * Value of the x-pull-to-refresh header of the shown page. It is stored only while that header
     * enables the refresh layout.
     */
    String pullToRefreshValue;

    AppPrefs session;
    Context context;
    /**
     * Pending upload target, data and history flag for a photo request. onSaveInstanceState keeps
     * them so the activity result can still upload after the fragment is recreated.
     */
    String imagePostUrl;
    boolean imagePostHistory;
    String imagePostData;
    /**
     * Output location for a camera capture; the 666 result reads it because that result's intent
     * does not carry the image.
     */
    Uri externalUri;
    // login params
    private String authId;
    private String authPassword;

    public BrowserFragment() {
        // Load results are delivered through this forwarder, which is handed to the network client
        // on user navigations and uploads.
        loadCallback = new ResultForwarder(this);
        pageHistory = new BoundedStack();
        new SparseArray<String>();
    }

    /**
     * Sends a GET for a script-requested URL. StreamCloseCallback handles the response and no load
     * listener is attached, so the result never goes through onPageLoaded. A URL that
     * Request.Builder rejects throws IllegalArgumentException, which is swallowed, so a malformed
     * URL sends nothing.
     */
    static void sendAjaxRequest(final BrowserFragment fragment, final String ajaxRequest) {
        String url = fragment.normalizeUrl(ajaxRequest);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request pageRequest = builder.build();
            StreamCloseCallback resultHandler = new StreamCloseCallback();
            if (!fragment.isBrowserStart) {
                fragment.pageLoader.sendWithRetry(
                        pageRequest,
                        resultHandler,
                        null
                );
            } else {
                fragment.pageLoader.sendPlain(
                        pageRequest,
                        resultHandler,
                        null
                );
            }

        } catch (IllegalArgumentException e) {
        }
    }

    public static final int DEFAULT_INT = 0;
    private static final MediaType defaultImageType;

    static {
        try {
            MediaType.parse("image/jpg");
        } catch (IllegalArgumentException e) {
        }
        MediaType type = null;
        try {
            type = MediaType.parse("image/*");
        } catch (IllegalArgumentException e) {
        }
        defaultImageType = type;
    }

    /**
     * Called when a page has been loaded
     */
    static void onPageLoaded(BrowserFragment fragment, PageModel model) {

        // Loading is over whichever branch follows, so openUrl accepts new requests again.
        fragment.pageLoading = false;
        fragment.pendingPage = model;
        // A cacheable page with a different URL from the shown one waits in pendingPage while the
        // script is asked for page information. For example, with A shown and a cacheable B
        // arriving, B is not shown here. Everything else, including the very first page, becomes
        // current at once.
        if (fragment.currentPage != null && model.cacheEnabled && !fragment.currentPage.url.equals(model.url)) {
            // request JS for page info
            fragment.webView.loadUrl("javascript:getPageInformation('new_page');");
        } else {
            fragment.currentPage = fragment.pendingPage;
            // The current orientation goes with the page, so a later save can be compared in
            // onCreate.
            fragment.currentPage.orientation = fragment.orientation;
            fragment.prefetchPage(fragment.currentPage);
            fragment.pendingPage = null;
            if (fragment.refreshLayout != null && fragment.refreshLayout.isRefreshing()) {
                // release pull-to-refresh if was set
                fragment.refreshLayout.setRefreshing(false);
            }
            // A page carrying x-reg-id sends reg_id, reg_nick and reg_pass to the host in a map
            // (message 22042015) and skips the action bar and rendering. Missing nick or pass
            // headers give null values in the map.
            if (fragment.currentPage.headers.containsKey("x-reg-id")) {
                Map<String, String> data = new HashMap<>();
                data.put("reg_id", fragment.currentPage.headers.getOrDefault("x-reg-id", null));
                data.put("reg_nick", fragment.currentPage.headers.getOrDefault("x-reg-nick", null));
                data.put("reg_pass", fragment.currentPage.headers.getOrDefault("x-reg-pass", null));

                if (fragment.messageHandler != null) {
                    fragment.messageHandler.sendMessage(
                            fragment.messageHandler.obtainMessage(
                                    22042015,
                                    data)
                    );
                }
            } else {
                // Action bar state must be sent before rendering, and the page name (its source)
                // goes to fetchPageContent to be drawn.
                fragment.updateActionBar();
                fragment.fetchPageContent(fragment.currentPage.name);
            }
        }
    }

    /**
     * Reports a failed load to the host with two messages and shows a nested message dialog. Its
     * text is CLIENT_TEXT_521 for GalaxyHttpErrorException and CLIENT_TEXT_215 for anything else.
     */
    static void onLoadError(BrowserFragment fragment, Throwable error) {
        if (error == null) {
            fragment.showLoadErrorDialog();
        }
        int messageStringRes = (error instanceof GalaxyHttpErrorException) ? R.string.CLIENT_TEXT_521 : R.string.CLIENT_TEXT_215;
        fragment.pageLoading = false;
        // A detached or removed fragment can't use its child fragment manager, so then only
        // pageLoading is reset.
        if (!fragment.isDetached() && fragment.isAdded()) {
            if (fragment.messageHandler != null) {
                fragment.messageHandler.sendEmptyMessage(19042015);
                fragment.messageHandler.sendEmptyMessage(30042015);
            }
            try {
                // The dialog is another BrowserFragment. showMessageDialog runs before it has a
                // view, so the text is kept as its restoredPage and drawn by its onActivityCreated
                // through the reload branch.
                FragmentTransaction dialogFragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
                BrowserFragment messageDialogFragment = new BrowserFragment();
                Bundle args = new Bundle();
                args.putString("title", fragment.getString(R.string.CLIENT_TEXT_7));
                fragment.putAuthExtras(args);
                messageDialogFragment.setArguments(args);

                messageDialogFragment.showMessageDialog(fragment.client, fragment.getString(messageStringRes));
                messageDialogFragment.show(dialogFragmentTransaction, "dialogMessage");
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * Writes the page through two savers, each on its own io-scheduler subscription, so their
     * relative order is not fixed and neither blocks the caller.
     */
    void prefetchPage(PageModel page) {
        Single.just(page)
                .subscribeOn(Schedulers.io())
                .subscribe(new PageModelSaver(this));
        Single.just(page)
                .subscribeOn(Schedulers.io())
                .subscribe(new PageDetailsSaver(this));
    }

    final String normalizeUrl(String URL) {
        try {
            if (URL.startsWith("#") || URL.startsWith("%23")) {
                URL = client.resolveAnchor(URL);
            }
            if (!URL.startsWith("http://") && !URL.startsWith("https://")) {
                URL = "https://" + URL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return URL;
    }

    /**
     * Renders page source or a page name through HtmlPageLoadCallback. The work runs on
     * DeviceState's secondary cache scheduler and the result is observed on the main thread, so
     * the callback may touch views.
     */
    void fetchPageContent(String pageName) {
        Single<String> pageLoadProcess = Single.just(pageName);
        HtmlPageLoadCallback loadingCallback = new HtmlPageLoadCallback(this);
        pageLoadProcess.subscribeOn(DeviceState.getInstance().getSecondaryCache())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadingCallback);
    }

    /**
     * Same flow as onLoadError with the generic CLIENT_TEXT_215 text, but the dialog gets
     * "ondismiss" = "back", so closing it pops this browser's history through onDismiss.
     */
    final void showLoadErrorDialog() {
        pageLoading = false;
        if (!isDetached() && isAdded()) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(19042015);
                messageHandler.sendEmptyMessage(30042015);
            }
            try {
                FragmentTransaction dialogFragmentTransaction = getChildFragmentManager().beginTransaction();
                BrowserFragment messageDialogFragment = new BrowserFragment();
                Bundle args = new Bundle();
                args.putString("ondismiss", "back");
                args.putString("title", getString(R.string.CLIENT_TEXT_7));
                putAuthExtras(args);
                messageDialogFragment.setArguments(args);
                messageDialogFragment.showMessageDialog(client, getString(R.string.CLIENT_TEXT_215));
                messageDialogFragment.show(dialogFragmentTransaction, "dialogMessage");
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * Runs an ActionModel chosen from a menu, a confirmation dialog or onAction; methods not
     * listed here are ignored.
     */
    private void handleAction(ActionModel action) {
        switch (action.method) {
            case "common":
                // allowConfirm is true, so a confirm option in the command won't prompt again;
                // showConfirmDialog wraps confirmed commands as "common" for this reason.
                handleUrlCommand(action.value, true);
                break;
            case "link":
            case "get":
                // The page is recorded in history when history is null, empty or "1"; any other
                // value, such as "0", opens it without history.
                handleGetCommand(action.value, action.history == null || action.history.isEmpty() || "1".equals(action.history));
                break;
            case "register":
            case "post":
                // The page script does the POST with its own form parameters. The target is
                // escaped for a single-quoted JS string, but history is inserted as it stands.
                webView.loadUrl(String.format(
                        Locale.ROOT,
                        "javascript:galaBrowser.sendPost('%s', getStringifiedJsonPostParams(), '%s');",
                        ScrollRestoreRunnable.escapeJs(action.value), action.history));
                break;
            case "photo":
                jsBridge.takePhoto(action.value, action.data,
                        action.history != null && "1".equals(action.history));
                break;
            case "extlink":
                jsBridge.openCustomTab(action.value);
                break;
            case "extlinkpost":
                webView.loadUrl(String.format(
                        Locale.ROOT,
                        "javascript:galaBrowser.postExtBrowser('%s', getStringifiedJsonPostParams());",
                        ScrollRestoreRunnable.escapeJs(action.value)));
                break;
            case "join":
                // data must hold a decimal integer (the focus id); Integer.parseInt throws
                // NumberFormatException otherwise, and nothing here catches it.
                jsBridge.postMessage(Integer.parseInt(action.data), action.value);
                break;
            case "pickphoto":
                jsBridge.pickImage(action.value, action.data,
                        action.history != null && "1".equals(action.history));
                break;
            case "back":
                jsBridge.goBack();
                break;
            case "exit":
                jsBridge.closePage();
                break;
            case "billing":
                jsBridge.selectPlanet(action.value);
                break;
            case "recover":
                webView.loadUrl("javascript:galaBrowser.recoveryCode(getStringifiedJsonPostParams())");
                break;
            case "clientsettings":
                startActivity(new Intent(getActivity(), AcSettings.class));
                break;
        }
    }

    /**
     * Runs a link of the form "[-]target" or "[-]VERB target". Tokens are split on whitespace or
     * "%20", and tokens after the second are ignored. For example "-GET page" opens "page" with
     * history and then closes the page, while "-" alone closes at once. An unknown verb with a
     * target does nothing except the close.
     */
    private void handleGetCommand(String action, boolean saveToHistory) {
        String[] adr = action.split("[\\s]+|\\%20");
        // a leading "-" closes this dialog after the link is handled
        boolean closeDialog = false;
        if (adr[0].startsWith("-")) {
            closeDialog = true;
            if (adr[0].length() == 1) {
                jsBridge.closePage();
                return;
            }
            // The dash is removed so the rest of the first token is read as the URL or verb.
            adr[0] = adr[0].substring(1);
        }

        if (adr.length == 1)
            this.openUrl(adr[0], saveToHistory);
        else {
            // Verbs match in any case: "get" and "Get" both become "GET".
            adr[0] = adr[0].toUpperCase(Locale.ROOT);
            if (!adr[0].equals("GET") && !adr[0].equals("POST") && !adr[0].equals("UPDATE"))
                // we have planet address here
                adr[1] = URLDecoder.decode(adr[1].replaceAll("%%", "%25%"));
            if (adr[0].equals("GET")) {
                this.openUrl(adr[1], saveToHistory);
            } else if (adr[0].equals("UPDATE")) {
                // UPDATE reloads the target without a history entry.
                this.openUrl(adr[1], false);
            } else if (adr[0].equals("JOIN")) {
                // JOIN sends the decoded planet name to the host as message 24042015 and closes
                // the fragment if it is a dialog.
                BrowserFragment fragment = jsBridge.browserFragment;
                if (fragment.messageHandler != null) {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(24042015, adr[1]));
                }
                if (fragment.isDialog) {
                    fragment.dismiss();
                }
            } else if (adr[0].equals("POST"))
                webView.loadUrl("javascript:sendPost('" + adr[1] + "');");
        }
        // Runs after the verb is handled, so a "-GET" link first starts its load and then closes
        // the page.
        if (closeDialog) {
            jsBridge.closePage();
        }
    }

    /**
     * Сообщить родительской активности, чтобы она обновила action bar
     */
    final void updateActionBar() {
        if (!this.isDialog && messageHandler != null) {
            if (currentPage != null && currentPage.headers != null) {
                messageHandler.sendEmptyMessage(currentPage.headers.containsKey("x-actionbar-fixed")
                        ? 25042015
                        : 26042015);
                boolean pullToRefreshTrigger = currentPage.headers.containsKey("x-pull-to-refresh");
                String pullMessageValue = currentPage.headers.getOrDefault("x-pull-to-refresh", null);

                if (refreshLayout != null) {
                    if (pullToRefreshTrigger) {
                        refreshLayout.setEnabled(true);
                        this.pullToRefreshValue = pullMessageValue;
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
                ArrayMap<String, String> data = currentPage.headers;
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(23042015);
            } else {
                messageHandler.sendEmptyMessage(26042015);
                if (refreshLayout != null)
                    refreshLayout.setEnabled(false);
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(23042015);
            }
        }
    }

    /**
     * The keys must match those read in onAttach, so a nested BrowserFragment built with these
     * arguments gets the same credentials.
     */
    final void putAuthExtras(Bundle args) {
        args.putString("authId", authId);
        args.putString("authPwd", authPassword);
    }

    /**
     * Uploads one image as multipart form field "image" and sends the response to the renderer
     * like a page load. It returns true only when the request was sent. It returns false when
     * posturl is null, when no stream could be opened, or while storage permission is being
     * requested. When imageUri is null the intent's data is used, so the intent must then be
     * non-null.
     */
    private boolean uploadImage(Uri imageUri, Intent intent, String posturl, String addparams, boolean history) {
        if (posturl == null) return false;
        InputStream resultStream = null;
        String imageMimeType = "image/*";
        Map<String, String> requestHeaders = new HashMap<>();
        if (imageUri == null) imageUri = intent.getData();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            resultStream = contentResolver.openInputStream(imageUri);
            imageMimeType = contentResolver.getType(imageUri);
        } catch (SecurityException e) {
            // permission was revoked
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (messageHandler != null)
                        messageHandler.sendMessage(messageHandler.obtainMessage(14112017, 671, 0));
                } else {
                    ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 671);
                }
                return false; // let user grant this permission
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // For other failures the intent's data string is tried as a plain file path.
                resultStream = new FileInputStream(new File(intent.getDataString()));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (resultStream == null)
            return false;
        if ("image/*".equals(imageMimeType)) {
            String localMimeType = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString());
            imageMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(localMimeType);
        }
        MediaType imageType = defaultImageType;
        if (imageMimeType != null) {
            try {
                imageType = MediaType.parse(imageMimeType);
            } catch (IllegalArgumentException e) {
            }
        }
        // The subtype becomes the file extension and "*" is replaced by "jpg". An image/png upload
        // is named "s" plus the current millis plus ".png".
        String extension = imageType.subtype();
        if ("*".equals(extension)) extension = "jpg";
        String patchedPostUrl = this.normalizeUrl(posturl);
        MultipartBody.Builder multipartfileUploader = new MultipartBody.Builder();
        multipartfileUploader.setType(MultipartBody.FORM);
        multipartfileUploader.addFormDataPart("image", "s" + System.currentTimeMillis() + "." + extension, new StreamRequestBody(imageType, resultStream));
        // Each key of the JSON addparams becomes an extra form field and is also copied into the
        // request tag map. If the text is not a JSON object, JSONException is thrown before any
        // field is added, and the upload goes ahead without extras.
        if (addparams != null) {
            try {
                JSONObject postData = new JSONObject(addparams);
                for (Iterator<String> iterator = postData.keys(); iterator.hasNext(); ) {
                    String postKey = iterator.next();
                    String postValue = String.valueOf(postData.get(postKey));
                    multipartfileUploader.addFormDataPart(postKey, postValue);
                    requestHeaders.put(postKey, postValue);
                }
            } catch (JSONException ignored) {
            }
        }
        if (!history) {
            // The same ".nohistory" marker that openUrl puts in the tag when toBackStack is false.
            requestHeaders.put(".nohistory", "nohistory");
        }
        MultipartBody body = multipartfileUploader.build();

        Request.Builder builder = new Request.Builder();
        builder.post(body);
        builder.url(patchedPostUrl);
        builder.tag(requestHeaders);
        Request imageRequest = builder.build();
        // A nested dialog closes before sending; the response is drawn in the outer panel through
        // parentClient.
        if (parentClient != null)
            dismiss();

        PageRenderer parent = parentClient != null ? parentClient : client;
        if (!isBrowserStart) {
            this.pageLoader.sendWithRetry(
                    imageRequest,
                    parent,
                    loadCallback
            );
        } else {
            this.pageLoader.sendPlain(
                    imageRequest,
                    parent,
                    loadCallback
            );
        }
        return true;
    }

    /**
     * Shows a confirmation dialog for the given action
     */
    private void showConfirmDialog(String title, String yesButton, String noButton, String action) {
        FragmentTransaction dialogFragmentTransaction = getChildFragmentManager().beginTransaction();
        Bundle params = new Bundle();
        this.putAuthExtras(params);
        params.putString("confirmHtml", title);
        params.putString("action", action);
        if (yesButton != null)
            params.putString("btnPositive", yesButton);
        if (noButton != null)
            params.putString("btnNegative", noButton);

        ConfirmationModel config = new ConfirmationModel(title, yesButton, noButton);
        ActionModel model = new ActionModel("common", action, null, null);
        DialogFragment dialog = ConfirmationDialogFragment.newInstance(model, config);
        try {
            dialog.show(dialogFragmentTransaction, "dialogConfirm");
        } catch (java.lang.IllegalStateException e) {
        }
    }

    /**
     * Static form of the send choice used by callers that supply their own renderer and listener:
     * plain send under AcGalaxyBrowserStart, send with retry otherwise.
     */
    static void sendRequest(BrowserFragment fragment, Request request, PageRenderer renderer, ResultListener listener) {
        if (!fragment.isBrowserStart) {
            fragment.pageLoader.sendWithRetry(request, renderer, listener);
        } else {
            fragment.pageLoader.sendPlain(request, renderer, listener);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity parentActivity = getActivity();
        // Without an activity pageLoader stays null, and the later getSchemeCache call depends on
        // it.
        if (parentActivity != null)
            pageLoader = ((GalaxyApplication) parentActivity.getApplication()).getDataManager();
        if (savedInstanceState != null) {
            // restore last page
            if (savedInstanceState.containsKey("currentpage")) {
                restoredPage = savedInstanceState.getParcelable("currentpage");
            }
            // Restored history pages are marked history and labelled "history". The endPageLoading
            // branch of handleUrlCommand shows message boxes and notifiers only for pages that are
            // not history and are labelled "original".
            if (savedInstanceState.containsKey("galahistory")) {
                PageModel[] historyStack = null;
                if (savedInstanceState.containsKey("galahistory"))
                    try {
                        Parcelable[] historyArray = savedInstanceState.getParcelableArray("galahistory");
                        historyStack = new PageModel[historyArray.length];
                        for (int i = 0; i < historyArray.length; i++)
                            historyStack[i] = (PageModel) historyArray[i];
                    } catch (ClassCastException e) {
                    }
                if (historyStack != null) {
                    for (PageModel p : historyStack) {
                        pageHistory.push(p);
                        p.history = true;
                        p.label = "history";
                    }
                }
            }
        }
        // Inside another BrowserFragment, this takes the outermost renderer: in panel, dialog,
        // inner dialog, both dialogs resolve to the panel's client.
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null && parentFragment instanceof BrowserFragment) {
            parentClient = ((BrowserFragment) parentFragment).parentClient != null ?
                    ((BrowserFragment) parentFragment).parentClient :
                    ((BrowserFragment) parentFragment).client;
        }
        // The theme's actionBarSize number is used as it stands, without conversion to pixels,
        // with 56 as the fallback; an AcAstral host supplies its own height instead.
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 56; // default height
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
            actionBarHeight = (int) TypedValue.complexToFloat(typedValue.data);
        if (getActivity() != null && getActivity() instanceof AcAstral) {
            actionBarHeight = ((AcAstral) getActivity()).getActionBarHeight();
        }
        // The renderer must exist before any branch below. Its result stream is observed on the
        // main thread by PageLoadCallback.
        this.client = new PageRenderer(
                parentClient,
                session,
                actionBarHeight,
                pageLoader.getSchemeCache());
        client.getClient()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new PageLoadCallback(this));
        this.client.layoutMode = displayMode;
        // Adds a "huya" anchor built from the user id and the URI-encoded password, unless the
        // renderer already has one, so pages can link to it by name.
        if (authId != null && !client.anchors.containsKey("huya")) {
            client.anchors.put("huya", "https://chat-services.example/services/?userID=" + authId + "&password=" + android.net.Uri.encode(authPassword) + "&");
        }
        Bundle arguments = getArguments();
        // Picks the first content. A restored page whose name is full HTML (starting with
        // "<!DOCTYPE HTML>") is saved and published through PageModelCallback. Any other named
        // restored page, such as dialog message text, is redrawn by the renderer with a zero top
        // offset in dialogs. A restored page with only a URL is reloaded.
        if (restoredPage != null
                && restoredPage.name != null
                && restoredPage.name.length() > 0) {
            currentPage = restoredPage;
            if (currentPage.name.startsWith("<!DOCTYPE HTML>")) {
                this.prefetchPage(this.currentPage);
                Single.just(restoredPage)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PageModelCallback(this));
                return;
            } else {
                client.reload(restoredPage,
                        isDialog ? 0 : client.actionBarHeight,
                        isDialog);
                return;
            }
        } else if (restoredPage != null && restoredPage.url != null && !restoredPage.url.isEmpty()) {
            openUrl(restoredPage.url, true);
            return;
        } else if (savedInstanceState != null) {
            CachedPageLoader callback = new CachedPageLoader(this);
            Single.create(callback)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new PageLoadCallback2(this));
        } else if (arguments != null && arguments.containsKey("URL")) {
            if (arguments.containsKey("postparams")) {
                jsBridge.loadAdUrl(arguments.getString("URL"), arguments.getString("postparams"));
            } else {
                openUrl(arguments.getString("URL"), true);
            }
        } else {
            client.reload(restoredPage,
                    isDialog ? 0 : client.actionBarHeight,
                    isDialog);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean success = false;
        switch (requestCode) {
            case 778:
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    throw new NullPointerException();
                }
                break;
            // The camera result (666) reads externalUri, stored before the capture and kept across
            // recreation, because its intent does not carry the image.
            case 666:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = externalUri;             // в этом случае данные в нашей переменной
                    uploadImage(imageUri, intent, imagePostUrl, imagePostData, imagePostHistory);
                }
                break;
            // The picker result (668) gets the image from the intent's data.
            case 668:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = intent.getData();        // в этом случае данные приходят в intent
                    success = uploadImage(imageUri, intent, imagePostUrl, imagePostData, imagePostHistory);
                }
                break;
        }
        // The pending upload fields are cleared only when success is set, which happens only in
        // the 668 branch after a sent upload.
        if (success) {
            imagePostUrl = null;
            imagePostHistory = false;
            imagePostData = null;
        }
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        jsBridge = new JsBridge(this);
        uiHandler = new Handler(this);
        context = activity;
        storageProvider = ((GalaxyApplication) getActivity().getApplication()).getCacheManager();
        session = new AppPrefs(context);
        density = context.getResources().getDisplayMetrics().density;

        isBrowserStart = activity instanceof AcGalaxyBrowserStart;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A title set in code before attaching is kept; otherwise the "title" argument is
            // used.
            if (title == null)
                title = arguments.getString("title");
            this.dismissAction = arguments.getString("ondismiss");
            // extract auth credentials
            authId = arguments.getString("authId");
            authPassword = arguments.getString("authPwd");
            // The credentials are also written into the shared prefs object given to the renderer
            // in onActivityCreated.
            session.statusCode = authId;
            session.lastState = authPassword;

            // extract dialog display parameters
            countdownMillis = arguments.getLong("countdown");
            if (arguments.getBoolean("fullWindow"))
                displayMode = 1;
            if (arguments.getBoolean("isRegistration")) {
                displayMode = 2;
            }
        }
        if (activity instanceof TipsProvider)
            hostCallback = (TipsProvider) activity;
    }

    @Override
    public final void onAction(ActionModel action) {
        handleAction(action);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientation = getResources().getConfiguration().orientation;

        boolean foundParentHandler = false;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("me.zennovex.galaxy.external_uri"))
                externalUri = Uri.parse(savedInstanceState.getString("me.zennovex.galaxy.external_uri"));
            if (savedInstanceState.containsKey("me.zennovex.galaxy.image_post_url")) {
                this.imagePostUrl = savedInstanceState.getString("me.zennovex.galaxy.image_post_url");
                this.imagePostHistory = savedInstanceState.getBoolean("me.zennovex.galaxy.image_post_history");
            }
            if (savedInstanceState.containsKey("me.zennovex.galaxy.image_post_data"))
                this.imagePostData = savedInstanceState.getString("me.zennovex.galaxy.image_post_data");

            PageModel[] historyStack = null;
            if (savedInstanceState.containsKey("galahistory"))
                try {
                    Parcelable[] historyArray = savedInstanceState.getParcelableArray("galahistory");
                    historyStack = new PageModel[historyArray.length];
                    for (int i = 0; i < historyArray.length; i++)
                        historyStack[i] = (PageModel) historyArray[i];
                } catch (ClassCastException e) {
                }
            if (historyStack != null) {
                for (PageModel p : historyStack) {
                    pageHistory.push(p);
                    p.history = true;
                    p.label = "history";
                }
            }
            // The saved page is relabelled "rotation" when the orientation changed since the save
            // and "deleted" otherwise; the label is passed to the script through
            // emitParseCompleted.
            PageModel currentPage = savedInstanceState.getParcelable("currentpage");
            if (currentPage != null) {
                int oldOrientation = savedInstanceState.getInt("originalorientation");
                if (this.orientation != oldOrientation) {
                    currentPage.label = "rotation";
                } else {
                    currentPage.label = "deleted";
                }
                restoredPage = currentPage;
            }
            // When no time was saved the current time is used.
            saveInstanceTime = savedInstanceState.getLong("saveinstancetime", System.currentTimeMillis());
        }
        if (!isDialog) {
            setHasOptionsMenu(true);
        }
        setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat);

        // look for a message handler in the parent fragment first, then in the activity
        Fragment handlerFragment = this.getParentFragment();
        if (handlerFragment != null && !(handlerFragment instanceof BrowserFragment)) {
            try {
                Handler.Callback callback = (Handler.Callback) handlerFragment;
                messageHandler = new Handler(callback);
                foundParentHandler = true;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        if (!foundParentHandler) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (!((Object) activity instanceof BrowserFragment)) {
                    try {
                        Handler.Callback callback = (Handler.Callback) activity;
                        messageHandler = new Handler(callback);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView clears the handler, so it is looked up again when the view is rebuilt.
        if (messageHandler == null)
            messageHandler = findHostHandler();
        rootView = layoutInflater.inflate(isDialog
                        ? R.layout.ac_browser_dialog
                        : R.layout.ac_browser_webview_new,
                null);
        webView = rootView.findViewById(R.id.wv_browser);
        webView.addOnLayoutChangeListener(new EmptyLayoutChangeListener());
        String userAgent = webView.getSettings().getUserAgentString();
        // The WebView's user agent is stored in DeviceState.
        DeviceState.getInstance().setUserAgent(userAgent);
        // -1 and 2 are the WebSettings values LOAD_DEFAULT and LOAD_NO_CACHE. No-cache is chosen
        // only when the prefs ask for the browser cache to be cleared.
        int cacheMode = -1;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (session != null) {
            if (session.shouldClearBrowserCache()) {
                webView.clearCache(true);
                cacheMode = 2; // WebSettings.LOAD_NO_CACHE
            }
        }

        if (!isDialog && displayMode != 1) {
            FragmentActivity accessibleActivity = getActivity();
            if (!(accessibleActivity instanceof AcGalaxyPlanet)) {
                boolean isAstral = accessibleActivity instanceof AcAstral;
            }
        }
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // A WebView already in LOAD_CACHE_ONLY is moved to no-cache instead of the chosen mode.
        settings.setCacheMode(settings.getCacheMode() == WebSettings.LOAD_CACHE_ONLY ?
                WebSettings.LOAD_NO_CACHE :
                cacheMode);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new WebTouchListener());

        if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        // The WebView client posts its events to uiHandler, and handleMessage handles them on this
        // fragment.
        BrowserWebViewClient webClient = new BrowserWebViewClient(uiHandler);
        webView.setWebViewClient(webClient);

        // Page scripts call these interface names ("galaBrowser", "localStorageManager",
        // "sessionStorageManager"), so they must stay as they are.
        webView.addJavascriptInterface(jsBridge, "galaBrowser");
        webView.addJavascriptInterface(new StorageBridge(
                storageProvider.localStorage()), "localStorageManager");
        webView.addJavascriptInterface(new StorageBridge(
                storageProvider.sessionStorage()), "sessionStorageManager");
        webView.setWebChromeClient(new GalaxyChromeClient());
        // Only some layouts contain the refresh view. It starts disabled and updateActionBar turns
        // it on when the page sends x-pull-to-refresh.
        refreshLayout = rootView.findViewById(R.id.refresh);
        if (refreshLayout != null) {
            refreshLayout.setScrollCallback(this);
            refreshLayout.setOnRefreshListener(new CallbackListener(this));
            refreshLayout.setEnabled(false);
        }

        if (this.isDialog) {
            View buttonPanel = rootView.findViewById(R.id.browser_content_panel);
            buttonPanel.getLayoutParams();
            buttonPanel.setVisibility(View.INVISIBLE);
            if (title == null) title = "";
            if (countdownMillis > 0) {
                countdownView = rootView.findViewById(R.id.dialog_title_countdown);
                countdownView.setVisibility(View.VISIBLE);
                // Shows the time left as minutes and seconds. For example, 95,000 ms left gives 1
                // minute and 95 − 60 = 35 seconds, shown as "01:35". A CountdownTimer then runs
                // for the same remaining time.
                long millisUntilFinished = countdownMillis - System.currentTimeMillis();
                countdownView.setText(String.format(Locale.ROOT, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                );
                countdownTimer = new CountdownTimer(this, countdownMillis - System.currentTimeMillis()).start();
            }
            TextView titleBar = rootView.findViewById(R.id.dialog_title_text);
            // An empty title hides the title bar entirely instead of showing a blank strip.
            if (title.length() > 0) {
                titleBar.setText(title);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setText("");
                titleBar.setVisibility(View.GONE);
            }
            View closeButton = rootView.findViewById(R.id.dialog_confirm_cancel);
            closeButton.setOnClickListener(new ActionClickListener(0, this));
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        messageHandler = null;
        super.onDestroyView();
    }

    /**
     * Uses the parent fragment when it implements Handler.Callback and is not a BrowserFragment,
     * otherwise the activity when it does, otherwise null.
     */
    private Handler findHostHandler() {
        Fragment handlerFragment = getParentFragment();
        if (handlerFragment instanceof Handler.Callback && !(handlerFragment instanceof BrowserFragment))
            return new Handler((Handler.Callback) handlerFragment);
        FragmentActivity activity = getActivity();
        if (activity instanceof Handler.Callback)
            return new Handler((Handler.Callback) activity);
        return null;
    }

    /**
     * True once the page is scrolled down at all. The refresh layout gets this fragment as its
     * scroll callback.
     */
    public final boolean isWebScrolled() {
        return webView.getScrollY() > 0;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        isDialog = true;
        setCancelable(true);
        if (refreshLayout != null) refreshLayout.setEnabled(false);
        return d;
    }

    /**
     * Tells the page script that the browser was folded. A repeat call is ignored unless
     * whenPageRendered is set. If the page has not finished parsing, only the flag is set, and the
     * endPageLoading branch calls this again with true once parseCompleted is set.
     */
    public final void foldBrowser(boolean whenPageRendered) {
        if (browserFolded && !whenPageRendered)
            return;
        browserFolded = true;
        System.currentTimeMillis();
        if (webView != null && currentPage != null && parseCompleted) {
            webView.loadUrl("javascript:emitBrowserFolded();");
        }
    }

    @Override
    public final void onDetach() {
        // Only full panels send 16042015 to the host when detaching.
        if (displayMode != 1 && !isDialog) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(16042015);
            }
        }
        if (uiHandler != null) {
            // Drops pending WebView client messages, such as a queued 23101987, so none reach a
            // detached fragment.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        this.messageHandler = null;
        super.onDetach();
    }

    /**
     * The x-galaxy-menu-section header of the shown page, or null when there is no page, no
     * headers or no such header.
     */
    public final String getMenuSection() {
        String section;
        if (currentPage != null && currentPage.headers != null) {
            section = currentPage.headers.getOrDefault("x-galaxy-menu-section", null);
        } else {
            section = null;
        }
        return section;
    }

    /** The shown page's X-ActionBar-Title, which the host's action bar shows (message 23042015). */
    public final String getActionBarTitle() {
        return currentPage != null && currentPage.headers != null ? currentPage.headers.get("x-actionbar-title") : null;
    }

    /** The shown page's own menu (X-ActionBar-Menu-*, read by ParserUtils), which the host's toolbar opens (message 23042015); null when it gives none. */
    public final app.webview.TitledListAction getActionBarMenu() {
        if (currentPage == null || currentPage.headers == null || !currentPage.headers.containsKey("x-actionbar-menu-items")) {
            return null;
        }
        java.util.List<kotlin.Pair<String, String>> menuHeaders = new ArrayList<>();
        // All headers whose keys start with "x-actionbar-menu-" are passed on in the map's index
        // order.
        for (int i = 0; i < currentPage.headers.size(); i++) {
            if (currentPage.headers.keyAt(i).startsWith("x-actionbar-menu-")) {
                menuHeaders.add(new kotlin.Pair<>(currentPage.headers.keyAt(i), currentPage.headers.valueAt(i)));
            }
        }
        // The first parsed entry is cast to TitledListAction; an entry of another type would throw
        // ClassCastException.
        return (app.webview.TitledListAction) app.menu.ParserUtils.Companion.parseHeaders(menuHeaders).get(0);
    }

    /** Back in the panel: the page before, or false when there is none. */
    public final boolean goBack() {
        // Only checks whether the history has entries; jsBridge.goBack does the navigation.
        if (pageHistory.empty()) {
            return false;
        }
        jsBridge.goBack();
        return true;
    }

    /**
     * Requests a page unless one is already loading. pageLoading is set by the 20101987 message
     * and cleared by a finished load, by errors and by onPause.
     */
    public final void openUrl(String URL, boolean toBackStack) {
        if (pageLoading) return;
        URL = normalizeUrl(URL);
        // A top-level message dialog (tag "dialogMessage", no parentClient) doesn't load anything
        // itself. It drops its dismissAction so onDismiss does nothing, closes, and hands the URL
        // to an AcGalaxyPlanet host's browser.
        if (parentClient == null && getTag() != null && getTag().equals("dialogMessage")) {
            dismissAction = null;
            dismiss();
            Activity activity = getActivity();
            if (activity instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) activity).openInBrowser(URL, false);
            }
            return;
        }
        Request.Builder builder;
        try {
            builder = new Request.Builder();
            builder.url(URL);
        } catch (IllegalArgumentException iae) {
            // A URL that Request.Builder rejects stops any pull-to-refresh spinner and is dropped.
            if (refreshLayout != null && refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            return;
        }
        // Same ".nohistory" tag marker as uploadImage, so the loaded page is not recorded in
        // history.
        if (!toBackStack) {
            Map<String, String> headers = new HashMap<>();
            headers.put(".nohistory", "nohistory");
            builder.tag(headers);
        }
        final Request request = builder.build();
        // A pull-to-refresh reload is sent without loadCallback, so results don't go through the
        // ResultForwarder path.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            // pull to refresh in progress
            if (!isBrowserStart)
                this.pageLoader.sendWithRetry(
                        request,
                        parentClient != null ? parentClient : client,
                        null);
            else
                this.pageLoader.sendPlain(
                        request,
                        parentClient != null ? parentClient : client,
                        null);
            return;
        }
        if (!isBrowserStart)
            pageLoader.sendWithRetry(request, parentClient != null ? parentClient : client, loadCallback);
        else
            pageLoader.sendPlain(request, parentClient != null ? parentClient : client, loadCallback);
        // Nested dialogs close once the request is out, because the page is drawn in the outer
        // panel.
        if (parentClient != null)
            dismiss();
    }

    @Override
    public final void onPause() {
        this.pageLoading = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (!browserFolded) foldBrowser(false);
        if (returnToBrowser) {
            returnToBrowser = false;
            jsBridge.goBack();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (countdownMillis > 0) {
            long millis = countdownMillis - System.currentTimeMillis();
            countdownView.setText(String.format(Locale.ROOT, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millis)))
            );
            countdownTimer = new CountdownTextTimer(this, countdownMillis - System.currentTimeMillis()).start();
        }
        webView.requestFocus();
    }

    /**
     * Load data into custom message dialog
     *
     * @param data      page source
     * @param dialogMsg title/message text
     */
    public final void showMessageDialog(PageRenderer data, String dialogMsg) {
        // parentClient is set here, but onActivityCreated overwrites it from the parent
        // BrowserFragment when there is one.
        parentClient = data;
        PageModel page = new PageModel("");
        page.name = dialogMsg;
        if (webView != null)
            client.reload(page,
                    isDialog ? 0 : client.actionBarHeight,
                    isDialog);
        else
            restoredPage = page;
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (externalUri != null)
            state.putString("me.zennovex.galaxy.external_uri", externalUri.toString());
        if (imagePostUrl != null) {
            state.putString("me.zennovex.galaxy.image_post_url", imagePostUrl);
            state.putBoolean("me.zennovex.galaxy.image_post_history", imagePostHistory);
        }
        if (imagePostData != null)
            state.putString("me.zennovex.galaxy.image_post_data", imagePostData);
        pageHistory.isEmpty();
        state.putParcelable("currentpage", currentPage);

        state.putInt("originalorientation", orientation);
        state.putLong("saveinstancetime", System.currentTimeMillis());
    }

    @Override
    public final boolean onMenuItemSelected(int position, int id, MenuAddonItem data) {
        this.onMenuItemSelected(id, data);
        return true;
    }

    /**
     * Procedure to handle all kinds of command-like links
     *
     * @param URL
     */
    public final void handleUrlCommand(String URL, boolean allowConfirm) {
        String[] pairs;
        HashMap<String, String> opts;
        String command = URL;
        if (URL.startsWith("http"))
            for (command = URL.substring(5); command.startsWith("/"); command = command.substring(1)) ;
        if (command.startsWith("prefix")) {
            // Options are split on two spaces followed by "|", raw or encoded ("%20%20|" or
            // "%20%20%7C"). For example "prefix  |action=share  |text=Hi  |link=x" gives action,
            // text and link, and the leading "prefix" part is skipped.
            pairs = command.split("%20%20\\||  \\||%20%20%7C");
            opts = new HashMap<>();
            for (int i = 0; i < pairs.length; i++) {
                if (!pairs[i].startsWith("prefix") && !pairs[i].isEmpty()) {
                    int indexSplitter = pairs[i].indexOf("=");
                    // A part needs a key before its first "=", so "=x" and parts without "=" are
                    // skipped; with a repeated key, the last one wins.
                    if (indexSplitter < 1) continue;
                    String attributeName = pairs[i].substring(0, indexSplitter);
                    String attributeValue;
                    if (indexSplitter + 1 < pairs[i].length())
                        attributeValue = pairs[i].substring(pairs[i].indexOf("=") + 1);
                    else
                        attributeValue = "";
                    // Before decoding, "%%" becomes "%25%", "+" becomes "%2B" and a trailing lone
                    // "%" becomes "%25", so "5+5%" decodes to "5+5%" and not to "5 5". If decoding
                    // throws, the trace is printed and the undecoded value is kept.
                    attributeValue = attributeValue.replaceAll("%%", "%25%").replaceAll("\\+", "%2B");
                    if (attributeValue.endsWith("%"))
                        attributeValue = attributeValue.substring(0, attributeValue.length() - 1) + "%25";
                    try {
                        attributeValue = URLDecoder.decode(attributeValue);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    opts.put(attributeName, attributeValue);
                }
            }
            // Links from the page arrive with allowConfirm false (handleMessage 22101987), so a
            // confirm option opens showConfirmDialog with the full original URL. Confirming runs
            // it again with allowConfirm true.
            if (opts.containsKey("confirm") && !allowConfirm) {
                // show custom dialog
                String title = opts.get("confirm");
                String btnYes = opts.containsKey("btn_yes") ? opts.get("btn_yes") : null;
                String btnNo = opts.containsKey("btn_no") ? opts.get("btn_no") : null;
                if (title != null) {
                    jsBridge.browserFragment.showConfirmDialog(title, btnYes, btnNo, URL);
                    return;
                }
            }
            if (opts.containsKey("action")) {
                if ((GalaxyApplication) getActivity().getApplication() == null) return;
                // Action names match in any case; every action branch returns after the switch, so
                // the lst_action, hint and href fallbacks below don't also run.
                switch (opts.get("action").toLowerCase(Locale.ROOT)) {
                    case "user":
                        webView.loadUrl("javascript:joinGalaxy()");
                        break;
                    case "share":
                    case "ios_invite":
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // The shared text is the "text" option plus a space and the "link" option
                        // when given. A missing "text" gives the word "null".
                        String suffix = opts.get("link");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                opts.get("text") + (suffix != null ? " " + suffix : ""));
                        startActivity(Intent.createChooser(sendIntent, null));
                        break;
                    case "offerwall":
                    case "offer_wall":
                        break;
                    case "photo":
                        jsBridge.takePhoto(
                                opts.get("href"),
                                opts.get("data"),
                                opts.containsKey("history") && "1".equals(opts.get("history")));
                        break;
                    case "pickphoto":
                    case "pick_photo":
                        jsBridge.pickImage(
                                opts.get("href"),
                                opts.get("data"),
                                opts.containsKey("history") && "1".equals(opts.get("history")));
                        break;
                    case "register":
                        // href and param are inserted into the script call as they stand, inside
                        // single quotes.
                        webView.loadUrl("javascript:sendRegister(" + "'" + opts.get("href")
                                + "'," + "'" + opts.get("param") + "');");
                        break;
                    case "extlink":
                        jsBridge.openCustomTab(opts.get("href"));
                        break;
                    case "extlinkpost":
                        if (opts.containsKey("postdata")) {
                            String href = opts.get("href");
                            String postdata = opts.get("postdata");
                            String historyFlag = opts.get("history");
                            BrowserFragment fragment = jsBridge.browserFragment;
                            if (!href.startsWith("http://") && !href.startsWith("https://")) {
                                href = "http://" + href;
                            }
                            try {
                                StringBuilder params = new StringBuilder();
                                JSONObject postJson = new JSONObject(postdata);
                                Iterator<String> keys = postJson.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = postJson.optString(key);
                                    params.append(key);
                                    params.append("=");
                                    params.append(URLEncoder.encode(value));
                                    params.append("&");
                                }
                                if (params.length() > 0) {
                                    params.delete(params.length() - 1, params.length());
                                }
                                Intent browserIntent = new Intent(fragment.context, AcExternalBrowser.class);
                                browserIntent.putExtra("URL", href);
                                browserIntent.putExtra("postparams", params.toString());
                                fragment.returnToBrowser = !"1".equals(historyFlag);
                                fragment.startActivityForResult(browserIntent, "1".equals(historyFlag) ? 677 : 678);
                            } catch (JSONException e) {
                            }
                            if (fragment.isDialog) {
                                fragment.dismiss();
                            }
                        } else
                            webView.loadUrl("javascript:galaBrowser.postExtBrowser("
                                    + "'" + ScrollRestoreRunnable.escapeJs(opts.get("href")) + "', " + "getStringifiedJsonPostParams(), "
                                    + (opts.containsKey("history") ? opts.get("history") : null) + ");");
                        break;
                    case "post":
                        if (opts.containsKey("postdata")) {
                            // With postdata the whole command URL and its postdata go to
                            // loadAdUrl; otherwise the script posts its form to href with history
                            // "1" or "0".
                            jsBridge.loadAdUrl(URL, opts.get("postdata"));
                        } else {
                            String historyStatus = opts.containsKey("history") && "1".equals(opts.get("history")) ? "1" : "0";
                            webView.loadUrl(String.format(
                                    Locale.ROOT,
                                    "javascript:galaBrowser.sendPost('%s', getStringifiedJsonPostParams(), '%s');",
                                    ScrollRestoreRunnable.escapeJs(opts.get("href")), historyStatus));
                        }
                        break;
                    case "sms":
                        // Apostrophes are replaced with "&apos;" so the URL can sit inside the
                        // single-quoted script argument.
                        webView.loadUrl("javascript:sendSms('" + URL.replace("'", "&apos;") + "');");
                        break;
                    case "sms_simple":
                    case "smssimple":
                        webView.loadUrl("javascript:sendSmsSimple('" + URL.replace("'", "&apos;") + "');");
                        break;
                    case "google_billing":
                    case "billing":
                        jsBridge.selectPlanet(opts.get("param"));
                        break;
                    case "rateapp":
                    case "rate_app":
                        // Opens the store listing for this app; a dialog then closes itself.
                        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=me.zennovex.galachat")));
                        if (isDialog)
                            dismiss();
                        break;
                    case "client_settings":
                    case "clientsettings":
                        startActivity(new Intent(getActivity(), AcSettings.class));
                        break;
                    case "-":
                        jsBridge.closePage();
                        break;
                    case "hint":
                        // The hint is wrapped in a body element and shown in a dialog with the
                        // given title.
                        jsBridge.showDialog(opts.get("title"), "<body>" + opts.get("hint") + "</body>");
                        break;
                    case "quit":
                        FragmentActivity activity = jsBridge.browserFragment.getActivity();
                        if (activity instanceof QuitListener) {
                            ((QuitListener) activity).onExit();
                        }
                        break;
                    case "back":
                        jsBridge.goBack();
                        break;
                    case "exit":
                        jsBridge.closePage();
                        break;
                    case "join":
                        // href was already decoded once while the options were parsed, so it is
                        // decoded a second time here. focus must be a decimal integer when
                        // present, and defaults to 0.
                        String planetName = URLDecoder.decode(opts.get("href"));
                        int databaseId = opts.containsKey("focus") ? Integer.parseInt(opts.get("focus")) : 0;
                        jsBridge.postMessage(databaseId, planetName);
                        break;
                    case "recover":
                        webView.loadUrl("javascript:recoveryCode()");
                        break;
                    default:
                        // Any other action that has an href is treated as a GET link; it is
                        // recorded in history unless history is given and is not "1".
                        if (opts.containsKey("href"))
                            handleGetCommand(
                                    opts.get("href"),
                                    !opts.containsKey("history") || "1".equals(opts.get("history"))
                            );
                        break;
                }
                return;
            } else if (opts.containsKey("lst_action")) {
                String menuTitle = opts.get("title");
                String labelList = opts.get("lst");
                String actionList = opts.get("lst_action");
                String iconList = opts.get("lst_ic");
                String[] labels = labelList.split(":");
                String[] actions = actionList.split(":(?![/])");
                String[] icons;
                if (iconList != null) {
                    icons = iconList.split("~");
                } else {
                    icons = null;
                }
                ArrayList<MenuAddonItem> menuItems = new ArrayList<>(labels.length);
                for (int i = 0; i < labels.length; i++) {
                    // Items get ids 1, 2, … and decreasing orders 0, −1, … following the label
                    // order.
                    MenuAddonItem item = new MenuAddonItem(0, i + 1, 0, 1, actions[i], -i, labels[i]);
                    if (icons != null) {
                        String icon;
                        // "#" means no icon. A number becomes the icon id; any other text stays
                        // only in hint, because parseInt fails on it.
                        if ("#".equals(icons[i])) {
                            icon = null;
                        } else {
                            icon = icons[i];
                        }
                        item.hint = icon;
                        try {
                            item.icon = Integer.parseInt(icon);
                        } catch (NumberFormatException | NullPointerException e) {
                        }
                    }
                    menuItems.add(item);
                }
                MenuDialogFragment menuDialog = new MenuDialogFragment();
                Bundle menuArgs = new Bundle();
                // The menu gets a title and the items as a parcelable list.
                menuArgs.putBoolean("title", true);
                menuArgs.putString("titleText", menuTitle);
                menuArgs.putParcelableArrayList("adapter", menuItems);
                menuDialog.setArguments(menuArgs);
                FragmentTransaction menuTransaction = jsBridge.browserFragment.getChildFragmentManager().beginTransaction();
                try {
                    menuDialog.show(menuTransaction, "dialogMenu");
                } catch (IllegalStateException e) {
                }
            } else if (opts.containsKey("hint")) {
                jsBridge.showDialog(opts.get("title"), "<body>" + opts.get("hint") + "</body>");
            } else if (opts.containsKey("href")) {
                handleGetCommand(
                        opts.get("href"),
                        !opts.containsKey("history") || "1".equals(opts.get("history"))
                );
            }
        } else if (command.startsWith("js:")) { // JS processor
            String[] jsUrl = command.split("\\s+|%20");
            // The page finished loading: a pending 23101987 message, whose handling logs a script
            // timeout, is cancelled. Scroll position and orientation are read from tokens 2 and 3
            // when there are at least four tokens, otherwise both are "0".
            if (jsUrl[1].equals("endPageLoading")) {
                uiHandler.removeMessages(23101987);
                String position = "0";
                String orientation = "0";
                if (jsUrl.length >= 4) {
                    position = jsUrl[2];
                    orientation = jsUrl[3];
                }
                // The command must contain "hlinks:". Everything from there on holds anchor pairs
                // and optional isOnBack, msgBox and noteStr sections.
                String hlinksTail = command.substring(command.indexOf("hlinks:"));
                BrowserFragment fragment = jsBridge.browserFragment;
                // More than eight characters means there is content after the seven-character
                // "hlinks:" marker.
                if (hlinksTail.length() > 8) {
                    String links = hlinksTail.substring(7);
                    String[] anchorPairs = (links.startsWith("%20") ? links.substring(3) : links).trim().split("\\s|%20");
                    // Tokens alternate between anchor name and target until a section marker:
                    // "home /h chat /c msgBox:…" registers home→/h and chat→/c. An odd number of
                    // tokens before the marker would read past the end.
                    for (int i = 0; i < anchorPairs.length && !anchorPairs[i].startsWith("isOnBack:")
                            && !anchorPairs[i].startsWith("msgBox:") && !anchorPairs[i].startsWith("noteStr:"); i += 2) {
                        fragment.client.anchors.put(anchorPairs[i], anchorPairs[i + 1]);
                    }
                    PageModel page = fragment.currentPage;
                    // Message boxes are shown only on a freshly loaded page: one not from history
                    // and labelled "original", not "rotation", "deleted" or "history".
                    if (!page.history && page.label.equals("original") && hlinksTail.indexOf("msgBox:") != -1) {
                        // The box text runs up to noteStr: or to the end. It gets the same percent
                        // repair as the options, is decoded, and loses 5 leading and 6 trailing
                        // characters. The rest splits into alternating title and text parts, each
                        // a key and value around "qout;=qout;", and each pair opens a dialog.
                        String messageBox = (hlinksTail.indexOf("noteStr:") != -1
                                ? hlinksTail.substring(hlinksTail.indexOf("msgBox:") + 7, hlinksTail.indexOf("noteStr:"))
                                : hlinksTail.substring(hlinksTail.indexOf("msgBox:") + 7)).replaceAll("%%", "%25%")
                                .replaceAll("\\+", "%2B");
                        String decodedBox = URLDecoder.decode(messageBox.endsWith("%")
                                ? messageBox.substring(0, messageBox.length() - 1) + "%25"
                                : messageBox).trim();
                        String[] messageParts = decodedBox.substring(5, decodedBox.length() - 6).split("qout;&qout;");
                        for (int i = 0; i < messageParts.length; i += 2) {
                            String[] titlePair = messageParts[i].split("qout;=qout;");
                            String[] textPair = messageParts[i + 1].split("qout;=qout;");
                            fragment.jsBridge.showDialog(titlePair.length > 1 ? titlePair[1] : "",
                                    textPair.length > 1 ? textPair[1] : "");
                        }
                    }
                    PageModel shownPage = fragment.currentPage;
                    // For a fresh page, the JSON after "noteStr:" (with 5 leading and 6 trailing
                    // characters removed) is sent to the host as message 27042015. Its action is
                    // first resolved through the renderer's anchors. Invalid JSON is printed and
                    // ignored.
                    if (!shownPage.history && shownPage.label.equals("original") && hlinksTail.indexOf("noteStr:") != -1) {
                        String note = URLDecoder.decode(hlinksTail.substring(hlinksTail.indexOf("noteStr:") + 8)).trim();
                        String noteJson = note.substring(5, note.length() - 6);
                        try {
                            JSONObject notifier = new JSONObject(noteJson);
                            notifier.optString("text");
                            notifier.optString("image");
                            notifier.optString("action");
                            notifier.optString("title");
                            String bgColor = notifier.optString("bgcolor");
                            notifier.optInt("delay");
                            try {
                                Integer.parseInt(bgColor, 16);
                            } catch (NumberFormatException e) {
                            }
                            String notifierAction = notifier.optString("action");
                            BrowserFragment owner = fragment.jsBridge.browserFragment;
                            if (notifierAction != null) {
                                try {
                                    notifier.put("action", owner.client.resolveAnchor(notifierAction));
                                } catch (JSONException e) {
                                }
                            }
                            if (owner.messageHandler != null) {
                                owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(27042015, notifier));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An isOnBack marker empties the page name. Code that checks for an empty
                    // name, such as the back path in onDismiss and the restore in
                    // onActivityCreated, then reloads the page from its URL and doesn't reuse the
                    // stored source.
                    if (hlinksTail.indexOf("isOnBack:") != -1) {
                        fragment.currentPage.name = null;
                    }
                }
                Activity hostActivity = fragment.getActivity();
                if (hostActivity != null) {
                    // Scroll restore runs on the UI thread, with the position and orientation from
                    // the command.
                    hostActivity.runOnUiThread(new ScrollRestoreRunnable(jsBridge, position, orientation));
                }
                // Full panels ask the page script for its script version.
                if (!isDialog) {
                    if (session.getJsChecksum() == null)
                        webView.loadUrl("javascript:getJsVersion();");
                    webView.loadUrl("javascript:getJsVersion();");
                }
                // The script is told the page label and its age in whole seconds: a lastAccess
                // 90,500 ms ago gives 90. A fold that was waiting is sent afterwards.
                parseCompleted = true;
                webView.loadUrl("javascript:emitParseCompleted('" + currentPage.label + "',"
                        + ((System.currentTimeMillis() - currentPage.lastAccess) / 1000) + ");"
                );
                if (browserFolded) foldBrowser(true);
            } else if (jsUrl[1].equals("goto:")) {
                // goto: opens token 2 with history; refresh: reloads token 2 or, when there is
                // none, the current page's URL.
                jsBridge.browserFragment.openUrl(jsUrl[2], true);
            } else if (jsUrl[1].equals("refresh:")) {
                String pageUrl = jsUrl.length > 2 ? jsUrl[2] : currentPage.url;
                jsBridge.loadPageAfterSmileBox(pageUrl);
            } else if (jsUrl[1].equals("showsmiles")) {
                try {
                    Integer.parseInt(jsUrl[3]);
                } catch (NumberFormatException e) {
                }
                // The smile box opens as a child dialog, and is skipped if the state is already
                // saved.
                FragmentTransaction smileTransaction = jsBridge.browserFragment.getChildFragmentManager().beginTransaction();
                DialogFragment smileDialog = new SmileDialogFragment();
                smileDialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
                try {
                    smileDialog.show(smileTransaction, "smileBox");
                } catch (IllegalStateException e) {
                }
            } else if (jsUrl[1].equals("send:")) {
                // Tokens from 2 on are joined with single spaces, so "js: send: hi%20there" sends
                // "hi there" to the host as message 19122017.
                StringBuilder builder = new StringBuilder();
                for (int i = 2; i < jsUrl.length; i++) {
                    builder.append(jsUrl[i]);
                    builder.append(" ");
                }
                String text = builder.toString().trim();
                BrowserFragment fragment = jsBridge.browserFragment;
                if (fragment.messageHandler != null) {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(19122017, text));
                }
            } else if (jsUrl[1].equals("ajaxRequest")) {
                // Sends a request whose response goes only to StreamCloseCallback and does not
                // change the page.
                sendAjaxRequest(jsBridge.browserFragment, jsUrl[2]);
            } else if (jsUrl[1].equals("ajax:")) {
                String ajaxUrl = jsUrl[2];
            } else if (jsUrl[1].equals("showNotifier")) {
                BrowserFragment fragment = jsBridge.browserFragment;
                if (fragment.messageHandler != null) {
                    // showNotifier has no arguments; it only sends 25012017 to the host.
                    fragment.messageHandler.sendEmptyMessage(25012017);
                }
            } else if (jsUrl[1].equals("lstAction")) {
                // The menu JSON is rebuilt from tokens joined by single spaces, so runs of spaces
                // inside string values collapse to one.
                StringBuilder builder = new StringBuilder();
                for (int i = 2; i < jsUrl.length; i++) {
                    builder.append(jsUrl[i]);
                    builder.append(" ");
                }
                String menuJson = builder.toString().trim();
                try {
                    JSONObject menu = new JSONObject(menuJson);
                    JSONArray entries = menu.optJSONArray("lst");
                    if (entries != null) {
                        ArrayList<BrowserMenuItem> menuItems = new ArrayList<>(entries.length());
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = entries.getJSONObject(i);
                            JSONObject confirm = entry.optJSONObject("confirm");
                            String entryAction = entry.optString("action");
                            // Entries without an action are links. join takes its target from
                            // "planet" and its focus (default 0) from "focus"; billing takes it
                            // from "billing"; all others, and empty values, fall back to "href".
                            if (entryAction == null || entryAction.isEmpty()) {
                                entryAction = "link";
                            }
                            String href;
                            String focus;
                            switch (entryAction) {
                                case "join":
                                    href = entry.optString("planet");
                                    focus = String.valueOf(entry.optInt("focus", 0));
                                    break;
                                case "billing":
                                    href = entry.optString("billing");
                                    focus = null;
                                    break;
                                default:
                                    href = null;
                                    focus = null;
                                    break;
                            }
                            if (href == null || href.isEmpty()) {
                                href = entry.optString("href");
                            }
                            // Without a confirm object, "~" in href carries one:
                            // "page~Sure?~Yes~No" gives the target "page", the text "Sure?" and
                            // both button labels.
                            if (confirm == null && href.contains("~")) {
                                String[] parts = href.split("~");
                                href = parts[0];
                                confirm = new JSONObject();
                                confirm.put("text", parts[1]);
                                if (parts.length > 2) {
                                    confirm.put("btn_yes", parts[2]);
                                }
                                if (parts.length > 3) {
                                    confirm.put("btn_no", parts[3]);
                                }
                            }
                            // A target like "get page" or "post page" overrides the action with
                            // that verb and keeps only the second word as the target.
                            if (href.contains(" ")) {
                                String[] parts = href.split(" ");
                                if ("get".equals(parts[0].toLowerCase())) {
                                    href = parts[1];
                                    entryAction = "get";
                                }
                                if ("post".equals(parts[0].toLowerCase())) {
                                    href = parts[1];
                                    entryAction = "post";
                                }
                            }
                            // Each entry must have "text"; a missing one throws JSONException,
                            // which drops the whole menu in the outer catch.
                            menuItems.add(new BrowserMenuItem(entry.getString("text"),
                                    entry.optString("icon"),
                                    new ActionModel(entryAction, href, entry.optString("history"), focus),
                                    confirm != null
                                            ? new ConfirmationModel(confirm.getString("text"),
                                            confirm.optString("btn_yes"), confirm.optString("btn_no")) : null));
                        }
                        DialogFragment menuDialog = MenuDialogFragment2.newInstance(menu.optString("title"), menuItems);
                        FragmentTransaction menuTransaction = jsBridge.browserFragment.getChildFragmentManager().beginTransaction();
                        try {
                            menuDialog.show(menuTransaction, "dialogMenu");
                        } catch (IllegalStateException e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Anything that is neither a prefix command nor a script command is a GET link
            // recorded in history.
            handleGetCommand(URL, true);
        }
    }

    /**
     * Handles a selected menu item: shows a confirmation if the item carries one,
     * otherwise runs its command
     *
     * @param id   The menu event ID
     * @param data Custom menu item data
     */
    public final boolean onMenuItemSelected(int id, MenuAddonItem data) {
        String commands[] = data.action.trim().split("~");
        String centralText = (commands.length >= 2) ? URLDecoder.decode(commands[1].replaceAll("%%", "%25%")) : null;
        String centralButton = null;
        String optionalButton = null;
        if (commands.length >= 4) {
            centralButton = URLDecoder.decode(commands[2].replaceAll("%%", "%25%"));
            optionalButton = URLDecoder.decode(commands[3].replaceAll("%%", "%25%"));
        }
        if (centralText != null) {
            showConfirmDialog(
                    centralText,
                    centralButton,
                    optionalButton,
                    commands[0]
            );
        } else {
            try {
                // Without confirmation text the command runs directly; a NullPointerException from
                // a malformed command is swallowed.
                handleUrlCommand(commands[0], true);
            } catch (NullPointerException ignored) {
            }
        }
        return true;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Activity host = getActivity();
        if (isDetached() || host == null || !isAdded()) return false;
        switch (msg.what) {
            case 16101987:
                onPageLoaded(this, (PageModel) msg.obj);
                return true;
            case 20101987:
                // A page request starting: pageLoading is set, which makes openUrl ignore new
                // links, and the request is passed to the host as 20042015. Without a host handler
                // neither happens.
                final Request request = (Request) msg.obj;
                if (messageHandler != null) {
                    pageLoading = true;
                    messageHandler.sendMessage(messageHandler.obtainMessage(20042015, request));
                }
                return true;
            case 22101987:
                // Links clicked in the page arrive here with allowConfirm false, so confirm
                // options prompt the user; a NullPointerException from a malformed link is
                // dropped.
                String action = (String) msg.obj;
                try {
                    handleUrlCommand(action, false);
                } catch (NullPointerException ignored) {
                }
                return true;
            case 23101987:
                if (currentPage == null) return true;
                String url = currentPage.name;
                // timeoutCount starts at 0, so the post-increment test takes the else branch. That
                // branch resets the counter and logs the current page URL under js_timeout_url.
                if (timeoutCount++ < 0) fetchPageContent(url);
                else {
                    timeoutCount = 0;
                    String pageName = currentPage.url;
                    StatsLogger l = StatsLogger.getInstance();
                    l.setKey("js_timeout_url", pageName);
                    l.log("Page has been loading for more than 30 seconds");
                }
                return true;
            case 161019871:
                // A load failure reported by the WebView client gets the same dialog as
                // showLoadErrorDialog. A detached fragment breaks out and returns false.
                pageLoading = false;
                if (isDetached()) break;
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(19042015);
                    messageHandler.sendEmptyMessage(30042015);
                }
                FragmentTransaction dialogFragmentTransaction = getChildFragmentManager().beginTransaction();
                BrowserFragment messageDialogFragment = new BrowserFragment();
                Bundle args = new Bundle();
                args.putString("ondismiss", "back");
                args.putString("title", getString(R.string.CLIENT_TEXT_7));
                putAuthExtras(args);
                messageDialogFragment.setArguments(args);
                messageDialogFragment.showMessageDialog(client, getString(R.string.CLIENT_TEXT_215));
                try {
                    messageDialogFragment.show(dialogFragmentTransaction, "dialogMessage");
                } catch (java.lang.IllegalStateException e) {
                }
                return true;
        }
        return false;
    }

    @Override
    public final void performAction(ActionModel action, ConfirmationModel data) {
        if (data != null) {
            FragmentTransaction dialogFragmentTransaction = getChildFragmentManager().beginTransaction();
            DialogFragment dialog = ConfirmationDialogFragment.newInstance(action, data);
            try {
                dialog.show(dialogFragmentTransaction, "dialogConfirm");
            } catch (java.lang.IllegalStateException e) {
            }
        } else handleAction(action);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissAction != null) {
            Fragment parentFragment = this.getParentFragment();
            if (parentFragment == null) {
                if (messageHandler != null)
                    this.messageHandler.sendMessage(
                            this.messageHandler.obtainMessage(18042015, this.dismissAction)
                    );
            } else if (parentFragment instanceof BrowserFragment) {
                Bundle arguments = getArguments();
                String smsUrl = arguments.getString("smsUrl");
                boolean smsSent = arguments.getBoolean("smsSent");
                BrowserFragment parentBrowser = (BrowserFragment) parentFragment;
                String[] tokens = this.dismissAction.split(";");
                for (String action : tokens) {
                    if (action.equals("sms")) {
                        // sms reloads the parent's smsUrl with "&sms=1" added, unless smsUrl is
                        // missing, empty or the text "null".
                        if (smsUrl == null || smsUrl.length() == 0 || smsUrl.equals("null")) {
                            // no sms action registered
                        } else {
                            // we must refresh the page
                            parentBrowser.openUrl(smsUrl + "&sms=1", true);
                        }
                    } else if (action.equals("back")) {
                        // back pops the parent's history. A page without source is reloaded from
                        // its URL; one with source is restored and redrawn directly. With an empty
                        // history the parent's host gets 21042015.
                        if (!parentBrowser.pageHistory.empty()) {
                            parentBrowser.currentPage = (PageModel) parentBrowser.pageHistory.pop();
                            parentBrowser.prefetchPage(parentBrowser.currentPage);
                            if (parentBrowser.currentPage.name == null || parentBrowser.currentPage.name.length() == 0)
                                parentBrowser.openUrl(parentBrowser.currentPage.url, true);
                            else {
                                parentBrowser.restoredPage = parentBrowser.currentPage;
                                parentBrowser.updateActionBar();
                                parentBrowser.fetchPageContent(parentBrowser.currentPage.name);
                            }
                        } else if (parentBrowser.messageHandler != null) {
                            parentBrowser.messageHandler.sendEmptyMessage(21042015);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        Glide.with(this);
    }
}
