/*
 * Handles Facebook's deferred app link callback. It first writes the link's details to StatsLogger
 * keys and logs them. Then, only on the first non-null link, it saves the target, ref and promo
 * code in the default SharedPreferences, sets the "fb_deeplink" flag and sends an "FB_DEEPLINK"
 * TrackingRequest. That request carries the link, the Android ID and any stored referrer. The flag
 * in preferences is the state shared across calls and keeps the save-and-send step to one time.
 */
package me.zennovex.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.stats.StatsLogger;
import util.StringUtils;
import app.tracking.TrackingRequest;
import com.facebook.applinks.AppLinkData;

final class DeeplinkListener implements AppLinkData.CompletionHandler {

    final GalaxyApplication app;

    DeeplinkListener(GalaxyApplication app){
        this.app = app;
    }

    @Override
    public final void onDeferredAppLinkDataFetched(AppLinkData deepLink) {
        Context context = app;
        StatsLogger stats = StatsLogger.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This is read before this call may store the flag, so "contained" means an earlier
        // callback already saved a link.
        stats.setKey("deeplink", prefs.contains("fb_deeplink") ? "contained" : "empty");

        if (deepLink != null) {
            // Concatenating with "" records a missing target, ref or promo code as the text "null"
            // instead of failing.
            stats.setKey("deeplink_target", deepLink.getTargetUri() + "");
            stats.setKey("deeplink_ref", deepLink.getRef() + "");
            stats.setKey("deeplink_promo", deepLink.getPromotionCode() + "");
            BaseBundle args = deepLink.getArgumentBundle();

            if (args != null) {
                // Each argument gets its own key named "deeplink_arg_" plus the argument's name.
                // For example, an argument "campaign" is stored under "deeplink_arg_campaign".
                for (String key : args.keySet()) {
                    stats.setKey(StringUtils.concat("deeplink_arg_", key), args.get(key) + "");
                }
            }

            stats.log("Facebook DeepLink");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This runs only when the flag is absent and a link arrived. A null link never sets the
        // flag, so a later non-null link can still be saved.
        if (!prefs.contains("fb_deeplink") && deepLink != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Null fields are skipped, so the preferences hold only the parts the link has.
            if (deepLink.getTargetUri() != null) {
                editor.putString("fb_deeplink_target", deepLink.getTargetUri().toString());
            }

            if (deepLink.getRef() != null) {
                editor.putString("fb_deeplink_ref", deepLink.getRef());
            }

            if (deepLink.getPromotionCode() != null) {
                editor.putString("fb_deeplink_promo", deepLink.getPromotionCode());
            }

            // commit() writes the flag synchronously before the request is built. Later callbacks
            // therefore skip this branch whatever the outcome of the send.
            editor.putBoolean("fb_deeplink", true).commit();
            // This falls back to "" when no referrer was ever stored under "referrer_string".
            String referrer = prefs.getString("referrer_string", "");
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            TrackingRequest builder = new TrackingRequest(2);
            builder.setDeepLink(deepLink);
            builder.setDeviceId(androidId);
            builder.setReferrer(referrer);
            builder.setEventType("FB_DEEPLINK");
            String url = "https://tracking.example/sms_services/tracking/android.php";
            builder.send(context, url);
        }

    }
}
