/*
 * Routes page-view callbacks from the embedded browser to one of two host activities, chosen by
 * screenType: 0 means an AcAstral, any other value an AcGalaxyPlanet. Several methods act only on
 * exactly 1 and otherwise fall back to DefaultPageView. Methods cast the stored activity on each
 * call, so a screenType that does not match the activity's real class throws ClassCastException.
 * Planet-side work often ends by posting a Runnable to the UI thread to clear menus or dialogs or
 * to refresh the screen. Dialogs are shown through fragment transactions under constant tags, some
 * of which onFormSubmit looks up to decide whether a message must wait.
 */
package me.zennovex.galaxy.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.net.URLEncoder;
import java.util.List;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.browser.ui.ConfirmationModel;
import me.zennovex.galaxy.fragments.MenuDialogFragment2;
import app.referrer.ReferrerTracker;
import review.ReviewFlowListener;
import analytics.AnalyticsEvent;
import app.menu.BottomSheet;
import app.menu.Part;
import app.menu.FilePart;
import app.menu.KeyValuePart;
import app.menu.Message2;
import app.menu.RequestInfo;
import kotlin.jvm.functions.Function1;
import app.webview.DefaultPageView;
import browser.ui.BrowserDialogFragment;
import browser.ui.ConfirmationDialogFragment;
import browser.ui.SmileInserter;
import ui.planet.SmileDialogFragment;
import ui.planet.DismissActionListener;

final class PlanetCallbacks extends DefaultPageView {

    /**
     * Host activity; its real class must match screenType for the casts below to succeed.
     */
    final AppCompatActivity activity;
    /**
     * 0 selects the AcAstral branches and 1 selects the planet-specific handling. Any other value
     * takes the AcGalaxyPlanet default branches where they exist, and the base-class behaviour in
     * methods that test for 1.
     */
    public final int screenType;

    public PlanetCallbacks(AppCompatActivity activity, int screenType) {
        this.screenType = screenType;
        this.activity = activity;
    }

    @Override
    public void onPageFinished() {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                // stopForeground(true) also removes the service's notification before the logout.
                a.serviceBinder.getService().stopForeground(true);
                a.session.logout();
                Intent intent = new Intent(a, AcGalaxyLogin.class);
                intent.putExtra("afterExit", true);
                a.startActivity(intent);
                a.finish();
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.serviceBinder.getService().stopForeground(true);
                a.client.logout();
                Intent intent = new Intent(a, AcGalaxyLogin.class);
                intent.putExtra("afterExit", true);
                a.startActivity(intent);
                a.finish();
            }
        }
    }
    @Override
    public void onLogin(int id, String nick, String password) {}
    @Override
    public void onEvent(AnalyticsEvent e) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                ReferrerTracker.trackEvent(a, e);
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                ReferrerTracker.trackEvent(a, e);
            }
        }
    }
    @Override
    public void openPost(String link, List chatText, boolean markread) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                a.browser.postForm(link, chatText, markread);
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.postUrl(link, chatText, markread);
                a.runOnUiThread(new PlanetMenuClearRunnable(this));
            }
        }
    }
    @Override
    public void onCommand(String name) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                if (a.session != null) {
                    a.session.sendCommand(name);
                }
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                if (a.client != null) {
                    a.client.sendCommand(name);
                }
            }
        }
    }
    @Override
    public void onFormSubmit(Message2 msg) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                // The transaction is begun before the tag lookups, but it is only committed by
                // show.
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                // If no message dialog is up but a menu dialog is, the menu is asked to run
                // showStackMsg when it is dismissed. The new message dialog is still shown at
                // once, under the tag message.
                if (a.getSupportFragmentManager().findFragmentByTag("message") == null) {
                    DismissActionListener dialogMenu = (DismissActionListener) a.getSupportFragmentManager().findFragmentByTag("dialogMenu");
                    if (dialogMenu != null) {
                        dialogMenu.addDismissAction("showStackMsg");
                    }
                }
                DialogFragment dialog = BrowserDialogFragment.newInstance(msg.getText());
                try {
                    dialog.show(mFragTransaction, "message");
                } catch (IllegalStateException ignored) {}
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                // messageShown records whether a dialog already occupies the screen. It is true if
                // a message dialog is showing, or if a menu dialog is open (that menu also gets a
                // showStackMsg dismiss action), and false otherwise.
                if (a.getSupportFragmentManager().findFragmentByTag("dialogMessage") != null) {
                    a.messageShown = true;
                } else {
                    DismissActionListener dialogMenu = (DismissActionListener) a.getSupportFragmentManager().findFragmentByTag("dialogMenu");
                    if (dialogMenu != null) {
                        a.messageShown = true;
                        dialogMenu.addDismissAction("showStackMsg");
                    } else {
                        a.messageShown = false;
                    }
                }

                String html = msg.getText();
                String title = msg.getTitle();
                // Unlike the astral branch, the planet dialog is built with explicit arguments, so
                // it carries both the html text and the title.
                final BrowserDialogFragment dialog = new BrowserDialogFragment();
                Bundle args = new Bundle();
                args.putString("browser.html", html);
                args.putString("browser.title", title);
                dialog.setArguments(args);
                // while another dialog is on screen the message waits in the queue
                if (!a.messageShown) {
                    // Setting the flag before show means a second message that arrives next is
                    // queued rather than stacked on top.
                    a.messageShown = true;
                    try {
                        dialog.show(mFragTransaction, "dialogMessage");
                    } catch (IllegalStateException ignored) {
                    }
                } else {
                    // The dialog is kept unshown in the host's pendingMessages; nothing in this
                    // method shows it later.
                    a.pendingMessages.add(dialog);
                }
            }
        }
    }
    /**
     * Stop and bottom-sheet click events have no handling on either screen.
     */
    @Override
    public void onStop() {}
    @Override
    public void onClick(BottomSheet sheet) {}
    @Override
    public void onLink(String link) {
        switch (screenType) {
            case 1: {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                builder.setToolbarColor(a.getResources().getColor(R.color.ab_bg_newlight));
                builder.setNavigationBarColor(a.getResources().getColor(R.color.status_bar_dark));
                final CustomTabsIntent customTabsIntent = builder.build();
                try {
                    customTabsIntent.launchUrl(a, Uri.parse(link));
                } catch (final Exception e) {
                    try {
                        final Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                        a.startActivity(browserIntent);
                    } catch (final ActivityNotFoundException en) {
                        final Intent internalBrowser = new Intent(a, AcExternalBrowser.class);
                        internalBrowser.putExtra("URL", link);
                        internalBrowser.putExtra("method", "get");
                        a.startActivity(internalBrowser);
                    }
                }
                break;
            }
            default: {
                super.onLink(link);
            }
        }
    }
    @Override
    public void onReload() {
        switch (screenType) {
            case 1: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.reload(null);
                break;
            }
            default : {
            }
        }
    }
    @Override
    public void onSubmit(RequestInfo info) {
        switch (screenType) {
            case 0: {
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.runOnUiThread(new PlanetUpdateRunnable(this, info));
            }
        }
    }
    @Override
    public void onItemSelected(int id, String planetName) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                a.joinPlanet(id, planetName);
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.selectItem(id, planetName);
                a.runOnUiThread(new PlanetRefreshRunnable(this));
            }
        }
    }
    @Override
    public void onPostData(String link, List chatText) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                DialogFragment dialog = MenuDialogFragment2.newInstance(link, AcAstral.toBrowserMenuItems(a, chatText));
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                try {
                    dialog.show(mFragTransaction, "dialogMenu");
                } catch (IllegalStateException ignored) {}
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                DialogFragment dialog = MenuDialogFragment2.newInstance(link, AcGalaxyPlanet.toMenuItems(a, chatText));
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                try {
                    dialog.show(mFragTransaction, "dialogMenu");
                } catch (IllegalStateException ignored) {}
            }
        }
    }
    @Override
    public void onResponse(final SmileInserter inserter) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                SmileDialogFragment dialog = new SmileDialogFragment();
                dialog.setListener(inserter);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
                try {
                    dialog.show(mFragTransaction, "smileBox");
                } catch (IllegalStateException ignored) {}
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                SmileDialogFragment dialog = new SmileDialogFragment();
                dialog.setListener(inserter);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
                try {
                    dialog.show(mFragTransaction, "smileBox");
                } catch (IllegalStateException ignored) {}
            }
        }
    }
    @Override
    public void onOpenUrl(String url, boolean ignoreRestrictions) {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                a.browser.navigateWithHistory(url, ignoreRestrictions);
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.openUrl(url, ignoreRestrictions);
                a.runOnUiThread(new PlanetDialogClearRunnable(this));
            }
        }
    }
    @Override
    public void onPause() {
        switch (screenType) {
            case 0: {
                final AcAstral a = (AcAstral) activity;
                a.browser.unfold(null);
                break;
            }
            default: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.showContent(null);
            }
        }
    }
    @Override
    public void onResume() {
        switch (screenType) {
            case 1: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                ReviewManager reviewManager = ReviewManagerFactory.create(a);
                reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(a, reviewManager));
                break;
            }
            default: ;
        }
    }
    @Override
    public void onParsePost(String link, List chatText) {
        switch (screenType) {
            case 1: {
                StringBuilder sb = new StringBuilder();
                // Builds a form-encoded body, skipping file parts; e.g. entries a=1 and b="x y"
                // give "a=1&b=x+y". Any other entry must be a KeyValuePart or the cast fails.
                for (Part pair : (List<Part>) chatText) {
                    if (pair instanceof FilePart) {
                        continue;
                    }
                    String k = ((KeyValuePart)pair).getKey();
                    String v = ((KeyValuePart)pair).getValue();
                    // Only the value is encoded, with the one-argument URLEncoder.encode, which
                    // uses the platform default charset.
                    sb.append(k).append("=").append(URLEncoder.encode(v)).append("&");
                }
                // Drops the trailing ampersand. With no key-value parts the body stays empty; for
                // example, a list of only file parts gives an empty postparams string.
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                AcGalaxyPlanet ac = (AcGalaxyPlanet) activity;
                // The encoded body reaches AcExternalBrowser as the postparams extra, next to the
                // URL, instead of being posted by the planet screen.
                final Intent internalBrowser = new Intent(ac, AcExternalBrowser.class);
                internalBrowser.putExtra("URL", link);
                internalBrowser.putExtra("postparams", sb.toString());
                ac.startActivity(internalBrowser);
                break;
            }
            default: {
                super.onParsePost(link, chatText);
            }
        }
    }
    @Override
    public void onPostForm(String link, List chatText, boolean markread) {
        switch (screenType) {
            case 1: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.postUrl(link, chatText, markread);
                break;
            }
            default: {
                super.onPostForm(link, chatText, markread);
            }
        }
    }
    @Override
    public void onHrefPost(String link, List chatText, boolean markread) {
        switch (screenType) {
            case 1: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                a.postUrl(link, chatText, markread);
                break;
            }
            default: {
                super.onHrefPost(link, chatText, markread);
            }
        }
    }
    @Override
    public void onParam(String param) {
        switch (screenType) {
            case 1: {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                String[] pair = param.split(";");
                if (pair.length == 2) {
                    a.setParam(pair[0], pair[1]);
                }
                break;
            }
            default: {
                super.onParam(param);
            }
        }
    }
    @Override
    public void onParamChange(String param) {
        switch (screenType) {
            case 1: {
                break;
            }
            default: {
                super.onParamChange(param);
            }
        }
    }
    @Override
    public void recoveryCode(String code) {
        switch (screenType) {
            case 1: {
                break;
            }
            default: {
                super.recoveryCode(code);
            }
        }
    }
    @Override
    public void onRegister(String title, String message, String domain, final Function1 callback) {
        switch (screenType) {
            case 0: {
                break;
            }
            default : {
                final AcGalaxyPlanet a = (AcGalaxyPlanet) activity;
                // A null callback leaves pendingCallback null; creating the method reference on a
                // null receiver would throw a NullPointerException.
                a.pendingCallback = callback == null ? null : callback::invoke;
                FragmentTransaction mFragTransaction = a.getSupportFragmentManager().beginTransaction();
                DialogFragment dialog = ConfirmationDialogFragment.newInstance(new ConfirmationModel(title, message, domain));
                try {
                    dialog.show(mFragTransaction, "confirmation");
                } catch (IllegalStateException ignored) {}
            }
        }
    }
}
