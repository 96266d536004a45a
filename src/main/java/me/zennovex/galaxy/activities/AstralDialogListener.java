/*
 * Handles callbacks from the in-app page view for the AcAstral activity and turns each into an
 * action on that activity. Commands go to the session, links and forms go to the browser or to
 * other apps, and prompts become dialog fragments. Each dialog is shown through a fresh fragment
 * transaction, and any IllegalStateException from show() is swallowed, so a call made after the
 * activity saved its state shows nothing. onLogin and onSubmit do nothing.
 */
package me.zennovex.galaxy.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import java.net.URLEncoder;
import java.util.List;

import app.referrer.ReferrerTracker;
import analytics.AnalyticsEvent;
import browser.ui.BrowserBottomSheetFragment;
import browser.ui.ConfirmationDialogFragment;
import browser.ui.SmileInserter;
import kotlin.jvm.functions.Function1;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.browser.ui.ConfirmationModel;
import me.zennovex.galaxy.fragments.MenuDialogFragment2;
import app.menu.BottomSheet;
import app.menu.FilePart;
import app.menu.KeyValuePart;
import app.menu.Part;
import app.menu.Message2;
import app.menu.RequestInfo;
import ui.planet.SmileDialogFragment;
import app.webview.DefaultPageView;

final class AstralDialogListener extends DefaultPageView {

    final AcAstral astral;

    /**
     * @param astral context
     */
    AstralDialogListener(AcAstral astral) {
        super();
        this.astral = astral;
    }

    @Override
    public final void onCommand(String s) {
        // Commands are dropped while no session exists.
        if (astral.session != null) {
            astral.session.sendCommand(s);
        }
    }

    @Override
    public final void onRegister(String text, String okText, String cancelText, Function1 callback) {
        AcAstral astral = this.astral;
        // The callback is parked on the activity and this class never invokes it, so the answer to
        // the confirmation has to reach it through the activity.
        astral.pendingCallback = callback;
        androidx.fragment.app.FragmentTransaction transaction = astral.getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.DialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(new ConfirmationModel(text, okText, cancelText));
        try {
            dialogFragment.show(transaction, "confirmation");
        } catch (IllegalStateException e) { }
    }

    @Override
    public final void onPageFinished() {
        // back to login
        AcAstral astral = this.astral;
        // Tears down in sequence: the bound service leaves the foreground and its notification is
        // removed (true is passed), then the session closes, then AcGalaxyLogin starts with
        // afterExit set to true, and only then does this activity finish.
        astral.serviceBinder.getService().stopForeground(true);
        astral.session.close();
        Intent loginIntent = new Intent(astral, AcGalaxyLogin.class);
        loginIntent.putExtra("afterExit", true);
        astral.startActivity(loginIntent);
        // close activity
        astral.finish();
    }

    @Override
    public final void onLogin(int id, String nick, String password) {
        // ignore for now
    }

    @Override
    public final void onResponse(SmileInserter smileInserter) {
        androidx.fragment.app.FragmentTransaction transaction = this.astral.getSupportFragmentManager().beginTransaction();
        SmileDialogFragment smileDialogFragment = new SmileDialogFragment();
        smileDialogFragment.setListener(smileInserter);
        // STYLE_NORMAL with theme 0 keeps the default dialog theme.
        smileDialogFragment.setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, 0);
        try {
            smileDialogFragment.show(transaction, "smileBox");
        } catch (IllegalStateException e) { }
    }

    @Override
    public final void onStop() {
        Context context = this.astral;
        context.startActivity(new Intent(context, AcSettings.class));
    }

    @Override
    public final void onEvent(AnalyticsEvent analyticsEvent) {
        ReferrerTracker.trackEvent(this.astral, analyticsEvent);
    }

    @Override
    public final void onClick(BottomSheet BottomSheet) {
        androidx.fragment.app.DialogFragment fragment = BrowserBottomSheetFragment.newInstance(BottomSheet);
        // As with the other dialogs, showing it after state is saved is skipped.
        try {
            fragment.show(this.astral.getSupportFragmentManager().beginTransaction(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public final void openPost(String url, List postdata, boolean addToHistory) {
        this.astral.browser.postForm(url, postdata, addToHistory);
    }

    @Override
    public final void onPostData(String title, List list) {
        AcAstral astral = this.astral;
        // AcAstral.toBrowserMenuItems turns the raw list into menu items before the dialog is
        // built.
        androidx.fragment.app.DialogFragment dialogFragment = MenuDialogFragment2.newInstance(title, AcAstral.toBrowserMenuItems(astral, list));
        androidx.fragment.app.FragmentTransaction transaction = astral.getSupportFragmentManager().beginTransaction();
        try {
            dialogFragment.show(transaction, "dialogMenu");
        } catch (IllegalStateException e) { }
    }

    @Override
    public final void onSubmit(RequestInfo RequestInfo) {
    } // not handled here

    @Override
    public final void onItemSelected(int index, String planetName) {
        // Both arguments pass unchanged to AcAstral.joinPlanet.
        this.astral.joinPlanet(index, planetName);
    }

    @Override
    public final void onFormSubmit(Message2 message) {
        // runOnUiThread makes the dialog get built on the main thread even if this callback
        // arrives on another thread; when it is already on the UI thread, the runnable runs at
        // once.
        this.astral.runOnUiThread(new ShowDialogRunnable(this, message));
    }

    @Override
    public final void onOpenUrl(String url, boolean addToHistory) {
        this.astral.browser.navigateWithHistory(url, addToHistory);
    }

    @Override
    public final void onTextLink(String text, String link) {
        // As the planet's handler: the share chooser with "text link".
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: text "Join" and link "abc" are shared as "Join abc"; an empty link shares just
        // "Join".
        intent.putExtra(Intent.EXTRA_TEXT, link.isEmpty() ? text : text + " " + link);
        // A null title leaves the chooser with the system's default heading.
        this.astral.startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public final void onLink(String url) {
        AcAstral astral = this.astral;
        // As the other hosts: a custom tab, then any VIEW handler, then the in-app external browser.
        CustomTabsIntent customTabs = new CustomTabsIntent.Builder().setToolbarColor(astral.getResources().getColor(R.color.ab_bg_newlight))
                .setNavigationBarColor(astral.getResources().getColor(R.color.status_bar_dark)).build();
        try {
            // Any exception from the custom tab, not only a missing handler, falls through to the
            // plain VIEW intent.
            customTabs.launchUrl(astral, Uri.parse(url));
        } catch (Exception e) {
            try {
                astral.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ex) {
                // Last resort when no app handles VIEW: the URL opens in AcExternalBrowser as a
                // GET.
                astral.startActivity(new Intent(astral, AcExternalBrowser.class).putExtra("URL", url).putExtra("method", "get"));
            }
        }
    }

    @Override
    public final void onParsePost(String url, List params) {
        // The page's fields, form-encoded (file parts skipped), posted to url in the in-app external browser.
        StringBuilder post = new StringBuilder();
        for (Part part : (List<Part>) params) {
            // File parts are skipped, and every other part is cast to KeyValuePart, so parts
            // passed here must be one of those two kinds.
            if (!(part instanceof FilePart)) {
                // Pairs are joined with '&', with none before the first. Only values are
                // URL-encoded (a space becomes '+'); keys are appended as given. Example: keys a
                // and b with values "x y" and "1" give a=x+y&b=1.
                post.append(post.length() > 0 ? "&" : "").append(((KeyValuePart) part).getKey()).append("=").append(URLEncoder.encode(((KeyValuePart) part).getValue()));
            }
        }
        // The encoded string goes out as the postparams extra, instead of the method=get extra
        // that onLink uses.
        this.astral.startActivity(new Intent(this.astral, AcExternalBrowser.class).putExtra("URL", url).putExtra("postparams", post.toString()));
    }

    @Override
    public final void onPause() {
        // Folds the page open again with no saved state when paused.
        this.astral.browser.unfold(null);
    }
}
