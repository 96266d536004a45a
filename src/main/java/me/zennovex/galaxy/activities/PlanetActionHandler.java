/*
 * Turns page-view callbacks into actions on AcGalaxyPlanet: posting forms, opening URLs, sending
 * commands through its client, showing menus, sheets, smile and confirmation dialogs, sharing
 * text, opening system settings or the Play Store listing, and requesting an in-app review. Dialog
 * fragments are shown through fresh transactions, and IllegalStateException from showing them is
 * swallowed. Message dialogs, request notices and dialog resets are handed to separate runnables
 * through runOnUiThread.
 */
package me.zennovex.galaxy.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.net.URLEncoder;
import java.util.List;

import analytics.AnalyticsEvent;
import kotlin.jvm.functions.Function1;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.browser.ui.ConfirmationModel;
import me.zennovex.galaxy.fragments.MenuDialogFragment2;
import app.menu.BottomSheet;
import app.menu.FilePart;
import app.menu.KeyValuePart;
import app.menu.Message2;
import app.menu.Part;
import app.menu.RequestInfo;
import review.ReviewFlowListener;
import ui.planet.SmileDialogFragment;
import app.referrer.ReferrerTracker;
import browser.ui.BrowserBottomSheetFragment;
import browser.ui.ConfirmationDialogFragment;
import browser.ui.SmileInserter;
import app.webview.DefaultPageView;

final class PlanetActionHandler extends DefaultPageView {
    final AcGalaxyPlanet planet;
    PlanetActionHandler(AcGalaxyPlanet planet) {
        super();
        this.planet = planet;
    }

    @Override
    public final void onPageFinished() {
        AcGalaxyPlanet activity = this.planet;
        // Exit proceeds in order: the bound service leaves the foreground and removes its
        // notification, the client disconnects, then login opens with afterExit set and this
        // activity finishes.
        activity.serviceBinder.getService().stopForeground(true);
        activity.client.disconnect();
        Intent intent = new Intent(activity, AcGalaxyLogin.class);
        intent.putExtra("afterExit", true);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final void onEvent(AnalyticsEvent event) {
        ReferrerTracker.trackEvent(this.planet, event);
    }

    @Override
    public final void openPost(String url, List postdata, boolean addToHistory) {
        AcGalaxyPlanet activity = this.planet;
        activity.postUrl(url, postdata, addToHistory);
        // HideDialogRunnable is queued only after the post has been handed to the activity.
        activity.runOnUiThread(new HideDialogRunnable(this));
    }

    @Override
    public final void onRefresh() {
        AcGalaxyPlanet activity = this.planet;
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // requestReviewFlow is asynchronous; ReviewFlowListener gets the completed task along with
        // the activity and the manager it needs to continue.
        manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(activity, manager));
    }

    public final void onClose() {
        // The per-app notification settings screen only exists from Android 8.0, so older versions
        // open the app details screen through onRetry instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.onRetry();
        } else {
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            AcGalaxyPlanet activity = this.planet;
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onCommand(String cmd) {
        AcGalaxyPlanet activity = this.planet;
        // Commands are dropped while no client exists.
        if (activity.client != null) {
            activity.client.sendCommand(cmd);
        }
    }

    @Override
    public final void onFormSubmit(Message2 message) {
        this.planet.runOnUiThread(new ShowMessageRunnable(this, message));
    }

    @Override
    public final void onSmsCodeSubmit(String originalUrl, String userPath, String authToken) {
        this.planet.smsCodeHandler.sendSms(originalUrl, userPath, authToken);
    }

    @Override
    public final void onLink(String urlString) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        AcGalaxyPlanet activity = this.planet;
        int colorToolbar = activity.getResources().getColor(R.color.ab_bg_newlight);
        builder.setToolbarColor(colorToolbar);
        int colorStatusbar = activity.getResources().getColor(R.color.status_bar_dark);
        builder.setNavigationBarColor(colorStatusbar);
        CustomTabsIntent customTabs = builder.build();

            // A custom tab is tried first. Any failure falls back to a VIEW intent, and only when
            // no activity handles that does the in-app AcExternalBrowser open with method get.
            try {
                customTabs.launchUrl(activity, Uri.parse(urlString));
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlString)));
                } catch (ActivityNotFoundException ex) {
                    Intent intent = new Intent(activity, AcExternalBrowser.class);
                    intent.putExtra("URL", urlString);
                    intent.putExtra("method", "get");
                    activity.startActivity(intent);
                }

            }
    }

    public final void onRetry() {
        AcGalaxyPlanet activity = this.planet;
        String packageName = activity.getPackageName();
        // Builds a "package:" URI for this app's package, which the app details settings screen
        // expects.
        Uri uri = Uri.fromParts("package", packageName, null);
        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
    }

    @Override
    public final void onItemSelected(int index, String value) {
        this.planet.selectItem(index, value);
    }

    @Override
    public final void onClick(BottomSheet model) {
        AcGalaxyPlanet activity = this.planet;
        // A page's sheet to load (get) opens in the planet's mini info panel, with the user's credentials.
        if (activity.miniInfo != null && activity.client != null && model.getUrl() != null && "get".equals(model.getAction())) {
            activity.miniInfo.open(model, activity.client.userId, activity.client.password, activity.client.userId);
            return;
        }
        // As with the other dialogs, showing it after state is saved is skipped.
        try {
            BrowserBottomSheetFragment.newInstance(model)
                    .show(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public final void onTextLink(String title, String url) {
        AcGalaxyPlanet activity = this.planet;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        // Title and URL are joined by a single space, so "News" and "abc" give "News abc"; an
        // empty url shares the title alone.
        sb.append( !url.isEmpty() ? " ".concat(url) : "" );
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        // A null chooser title leaves the system's default heading.
        Intent chooser = Intent.createChooser(intent, null);
        activity.startActivity(chooser);
    }

    @Override
    public final void onReload() {
        this.planet.reload(null);
    }

    @Override
    public final void onSubmit(RequestInfo result) {
        AcGalaxyPlanet activity = this.planet;
        activity.runOnUiThread(new PlanetNoticeRunnable(this, result));
    }

    @Override
    public final void onPostData(String title, List params) {
        AcGalaxyPlanet activity = this.planet;
        // The raw params become menu items through AcGalaxyPlanet.toMenuItems and are shown under
        // the given title.
        androidx.fragment.app.DialogFragment menuDialogFragment = MenuDialogFragment2.newInstance(title, AcGalaxyPlanet.toMenuItems(activity, params));
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        try {
            menuDialogFragment.show(transaction, "dialogMenu");
        } catch (IllegalStateException ex){
        }
    }

    @Override
    public final void onResponse(SmileInserter inserter) {
        AcGalaxyPlanet activity = this.planet;
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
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

        // FileParts are skipped, and every other part must be a KeyValuePart. Keys are added raw
        // and values are URL-encoded, so (a, "x y") and (b, "1") give "a=x+y&b=1".
        for(Part part: (List<Part>) params) {
            if (!(part instanceof FilePart)) {
                KeyValuePart keyValuePart = (KeyValuePart)part;
                String key = keyValuePart.getKey();
                String value = keyValuePart.getValue();
                paramsStringBuilder.append(key).append(keyValueDelimiter).append(URLEncoder.encode(value)).append(pairDelimiter);
            }
        }
        // Strips the trailing "&"; with no key-value parts, postparams is sent as an empty string.
        if (paramsStringBuilder.length() > 0) {
            paramsStringBuilder.delete(paramsStringBuilder.length() - 1, paramsStringBuilder.length());
        }
        AcGalaxyPlanet activity = this.planet;
        Intent intent = new Intent(activity, AcExternalBrowser.class);
        intent.putExtra("URL", url);
        intent.putExtra("postparams", paramsStringBuilder.toString());
        activity.startActivity(intent);
    }

    @Override
    public final void onHrefPost(String url, List data, boolean addToHistory) {
        this.planet.postUrl(url, data, addToHistory);
    }

    @Override
    public final void onParam(String param) {
        String valueDelimiter = ";";
        // The param must hold exactly one ";"; "product;extra" starts that purchase, while "k",
        // "k;v;w" or "k;" are ignored.
        String[] parts = param.split(valueDelimiter);
        if (parts.length != 2) {
            return;
        }

        String key = parts[0];
        String value = parts[1];
        this.planet.setParam(key, value);
    }

    @Override
    public final void onParamChange(String param) {
    }

    @Override
    public final void onStop() {
        AcGalaxyPlanet activity = this.planet;
        activity.startActivity(new Intent(activity, AcSettings.class));
    }

    @Override
    public final void onOpenUrl(String url, boolean addToHistory) {
        AcGalaxyPlanet activity = this.planet;
        activity.openUrl(url, addToHistory);
        activity.runOnUiThread(new ResetDialogRunnable(this));
    }

    @Override
    public final void onResume() {
        AcGalaxyPlanet activity = this.planet;
        // Opens the app's Play Store listing, found by package name, through a VIEW intent.
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    @Override
    public final void onPause() {
        this.planet.showContent(null);
    }

    @Override
    public final void onPostForm(String url, List postdata, boolean addToHistory) {
        AcGalaxyPlanet activity = this.planet;
        activity.postUrl(url, postdata, addToHistory);
    }

    @Override
    public final void onRegister(String text, String okText, String cancelText, Function1 callback) {
        AcGalaxyPlanet activity = this.planet;
        // The Kotlin Function1 is adapted to the activity's callback type through a method
        // reference, while a null callback stays null instead of being wrapped.
        activity.pendingCallback = callback == null ? null : callback::invoke;

        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.DialogFragment dialog = ConfirmationDialogFragment.newInstance(new ConfirmationModel(text, okText, cancelText));

        try {
            dialog.show(transaction, "confirmation");
        } catch (IllegalStateException e) {

        }

    }
}
