/*
 * Turns page-view callbacks into actions on AcGalaxyBrowserStart: going to login, registering a
 * user, navigating or posting through browserPresenter, opening links in a custom tab or an
 * external browser, showing dialogs, and starting recovery on AcGalaxyPlanet. Several callbacks
 * are left empty and ignore their event. Dialog fragments are shown through fresh transactions. If
 * showing one throws IllegalStateException, as it does once the activity has saved its state, the
 * exception is swallowed and the dialog is simply not shown.
 */
package me.zennovex.galaxy.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import java.net.URLEncoder;
import java.util.List;

import analytics.AnalyticsEvent;
import kotlin.jvm.functions.Function1;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.browser.ui.ConfirmationModel;
import app.menu.BottomSheet;
import app.menu.FilePart;
import app.menu.KeyValuePart;
import app.menu.Message2;
import app.menu.Part;
import app.menu.RequestInfo;
import ui.planet.SmileDialogFragment;
import app.referrer.ReferrerTracker;
import browser.ui.BrowserBottomSheetFragment;
import browser.ui.ConfirmationDialogFragment;
import browser.ui.SmileInserter;
import app.webview.DefaultPageView;

final class BrowserStartActionHandler extends DefaultPageView {
    /**
     * Owning activity that every callback acts on.
     */
    final AcGalaxyBrowserStart start;
    BrowserStartActionHandler(AcGalaxyBrowserStart activity) {
        super();
        this.start = activity;
    }

    @Override
    public final void onPageFinished() {
        this.start.goToLogin();
    }

    @Override
    public final void onLogin(int leaderId, String ip, String password) {
        AcGalaxyBrowserStart activity = this.start;
        // registerUser receives the ip first, then leaderId converted to a string, then the
        // password, so the order differs from this callback's parameters.
        activity.registerUser(ip, String.valueOf(leaderId), password);
    }

    @Override
    public final void onFormSubmit(Message2 message) {
        // runOnUiThread runs the runnable at once when already on the UI thread and otherwise
        // posts it, so the dialog is always built on the UI thread.
        this.start.runOnUiThread(new BrowserPageRunnable(this, message));
    }

    @Override
    public final void onEvent(AnalyticsEvent event) {
        ReferrerTracker.trackEvent(this.start, event);
    }

    @Override
    public final void openPost(String url, List postdata, boolean addToHistory) {
        this.start.browserPresenter.postForm(url, postdata, addToHistory);
    }

    @Override
    public final void onPostForm(String url, List postdata, boolean addToHistory) {
    }

    @Override
    public final void onPostData(String url, List postdata) {
    }

    @Override
    public final void onHrefPost(String url, List postdata, boolean addToHistory) {
    }

    @Override
    public final void onLink(String url) {
        // Three ways are tried in order: a custom tab tinted with the app's toolbar and navigation
        // bar colours, then a plain VIEW intent, then the in-app AcExternalBrowser with method
        // get.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        AcGalaxyBrowserStart browserActivity = this.start;

        Resources resources = browserActivity.getResources();
        int colorId = R.color.ab_bg_newlight;
        int color = resources.getColor(colorId);
        builder.setToolbarColor(color);
        color = browserActivity.getResources().getColor(R.color.status_bar_dark);
        builder.setNavigationBarColor(color);

        CustomTabsIntent customTabs = builder.build();
        try {
            customTabs.launchUrl(browserActivity, Uri.parse(url));
        } catch (java.lang.Exception e) {
            try {
                browserActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
            catch(ActivityNotFoundException ex) {
                Intent intent = new Intent((Context) browserActivity, AcExternalBrowser.class);
                intent.putExtra("URL", url);
                intent.putExtra("method", "get");
                browserActivity.startActivity(intent);
            }
        }
    }

    @Override
    public final void onReload() {
    }

    @Override
    public final void onSubmit(RequestInfo result) {
    }

    @Override
    public final void onItemSelected(int index, String item) {
    }

    @Override
    public final void onClick(BottomSheet bottommenumodel) {
        AcGalaxyBrowserStart browserActivity = this.start;
        try {
            // Committing after the activity has saved its state throws IllegalStateException; the
            // sheet is then silently not shown.
            BrowserBottomSheetFragment.newInstance(bottommenumodel)
                    .show(browserActivity.getSupportFragmentManager().beginTransaction(), "dialog");
        } catch (IllegalStateException e) {}
    }

    @Override
    public final void onResponse(SmileInserter inserter) {
        AcGalaxyBrowserStart browserActivity = this.start;
        androidx.fragment.app.FragmentTransaction transaction = browserActivity.getSupportFragmentManager().beginTransaction();
        SmileDialogFragment dialog = new SmileDialogFragment();
        dialog.setListener(inserter);
        dialog.setStyle(SmileDialogFragment.STYLE_NORMAL, 0);
        try {
            dialog.show(transaction, "smileBox");
        } catch (IllegalStateException e) {}
    }

    @Override
    public final void onParsePost(String url, List params) {
        String pairDelimiter = "&";
        String keyValueDelimiter = "=";

        StringBuilder paramsStringBuilder = new StringBuilder();

        // Builds a form-encoded body from the parts: FileParts are skipped, and every other part
        // is cast to KeyValuePart. Keys are appended raw and values go through URLEncoder.encode,
        // so (a, "x y"), a file, (b, "1") gives "a=x+y&b=1".
        for(Part part: (List<Part>) params) {
            if (!(part instanceof FilePart)) {
                KeyValuePart keyValuePart = (KeyValuePart)part;
                String key = keyValuePart.getKey();
                String value = keyValuePart.getValue();
                paramsStringBuilder.append(key).append(keyValueDelimiter).append(URLEncoder.encode(value)).append(pairDelimiter);
            }
        }
        // Removes the trailing "&" left by the loop; when there are no key-value parts the string
        // stays empty and postparams is sent empty.
        if (paramsStringBuilder.length() > 0) {
            paramsStringBuilder.delete(paramsStringBuilder.length() - 1, paramsStringBuilder.length());
        }
        AcGalaxyBrowserStart browserActivity = this.start;
        Intent intent = new Intent(browserActivity, AcExternalBrowser.class);
        intent.putExtra("URL", url);
        intent.putExtra("postparams", paramsStringBuilder.toString());
        browserActivity.startActivity(intent);
    }

    @Override
    public final void onRegister(String text, String okText, String cancelText, Function1 callback) {
        AcGalaxyBrowserStart activity = this.start;
        // The callback is stored on the activity rather than given to the dialog, and it stays set
        // even if showing the dialog fails below.
        activity.pendingCallback = callback;

        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.DialogFragment dialog = ConfirmationDialogFragment.newInstance(new ConfirmationModel(text, okText, cancelText));

        try {
            dialog.show(transaction, "confirmation");
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public final void onStop() {
        AcGalaxyBrowserStart browserActivity = this.start;
        Intent intent = new Intent(browserActivity, AcSettings.class);
        browserActivity.startActivity(intent);
    }

    @Override
    public final void onOpenUrl(String url, boolean addToHistory) {
        AcGalaxyBrowserStart activity = this.start;
        activity.browserPresenter.navigateWithHistory(url, addToHistory);
    }

    @Override
    public final void onPause() {
        this.start.browserPresenter.unfold(null);
    }

    @Override
    public final void recoveryCode(String code) {
        // Codes shorter than 8 characters, such as a 7-character code, only produce an error
        // message through onFormSubmit.
        if (code.length() < 8) {
            String titleText = start.getString(R.string.CLIENT_TEXT_7);
            String ruText = start.getString(R.string.CLIENT_TEXT_454);
            onFormSubmit(new Message2(titleText, ruText));
        } else {
            SharedPreferences preferences = start.getSharedPreferences(start.getString(R.string.sp_main_cache), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The stored id and password must be read before clear(), which wipes every entry in
            // this preferences file; afterwards they survive only as intent extras.
            String userId = preferences.getString(start.getString(R.string.sp_main_cache_user_id), "");
            String userPwd = preferences.getString(start.getString(R.string.sp_main_cache_user_pwd), "");
            editor.clear();
            // commit() writes synchronously, so the cleared preferences are on disk before
            // AcGalaxyPlanet starts.
            editor.commit();

            Intent intent = new Intent(start, AcGalaxyPlanet.class);
            intent.putExtra("action", "recovery");
            intent.putExtra("recovery", code);
            intent.putExtra("historyId", userId);
            intent.putExtra("historyPwd", userPwd);
            start.startActivity(intent);

            // Finishing removes the browser-start activity, so back does not return to it.
            start.finish();
        }
    }
}
