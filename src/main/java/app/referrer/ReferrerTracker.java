/*
 * Saves the first install referrer to default shared preferences, parses its utm fields, and
 * broadcasts partner or invite data. It then reports the install to a tracking endpoint.
 * handleReferrer drives the flow: it reads the Android id and decodes the referrer, then either
 * starts an AdvertisingIdTask, which calls reportInstall back, or calls reportInstall directly.
 * trackEvent is a separate static helper that routes an analytics event by bit flags.
 */
package app.referrer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.yandex.metrica.YandexMetrica;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import analytics.AnalyticsEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import me.zennovex.galaxy.GalaxyApplication;
import app.tracking.TrackingRequest;

public final class ReferrerTracker {

    /**
     * Package-private so AdvertisingIdTask can pass it back to reportInstall.
     */
    String referrer;
    /**
     * Stays empty until handleReferrer runs, and reportInstall sends whatever it holds.
     */
    private String androidId = "";
    private Context context;

    public ReferrerTracker(Context context) {
        this.context = context;
    }

    /**
     * Keys must be Strings, and each value is stored through toString, so a null value throws
     * NullPointerException.
     */
    private static Bundle toBundle(Map map) {
        Bundle bundle = new Bundle();
        String key;
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); bundle.putString(key, map.get(key).toString()))
            key = (String) iterator.next();

        return bundle;
    }

    /**
     * Each bit is tested on its own, so flags 5 sends to the first and third targets. Bit 4 needs
     * the application context to be a GalaxyApplication.
     */
    public static void trackEvent(AppCompatActivity appCompatActivity, AnalyticsEvent analyticsEvent) {
        // flags: 1 = AppMetrica, 2 = event logger, 4 = application analytics
        if ((analyticsEvent.flags & 1) != 0)
            YandexMetrica.reportEvent(analyticsEvent.name, analyticsEvent.params);
        if ((analyticsEvent.flags & 2) != 0)
            AppEventsLogger.newLogger(appCompatActivity).logEvent(analyticsEvent.name, toBundle(analyticsEvent.params));
        if ((analyticsEvent.flags & 4) != 0)
            ((GalaxyApplication) appCompatActivity.getApplicationContext()).getAnalytics().logEvent(analyticsEvent.name, toBundle(analyticsEvent.params));
    }

    /**
     * Sends the androidId field rather than a parameter, so the id is only filled once
     * handleReferrer has run.
     */
    final void reportInstall(String referrer, String advertisingId, String eventMarker) {
        TrackingRequest builder = new TrackingRequest(2);
        builder.setReferrer(referrer);
        builder.setAdvertisingId(advertisingId);
        builder.setAndroidId(androidId);
        builder.setEventType(eventMarker);
        builder.send(context.getApplicationContext(), "https://tracking.example/sms_services/tracking/android.php?androidId=");
    }

    public final void handleReferrer(String referrer) {
        androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        Context context = this.context;
        // A null referrer saves the placeholder "empty" only if nothing is stored yet, and that
        // placeholder makes later calls stop at the check below.
        if (referrer == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences.contains("referrer_string"))
                return;
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putString("referrer_string", "empty");
            editor.commit();
            return;
        }
        // this.referrer keeps the decoded text, or the raw text when it cannot be decoded, for
        // parsing and reporting. The local referrer keeps the form that gets stored.
        try {
            // For example "utm_source%3Dx" decodes to "utm_source=x", while a bad escape such as
            // "%zz" throws and the raw text is kept.
            this.referrer = URLDecoder.decode(referrer);
        } catch (IllegalArgumentException e) {
            this.referrer = referrer;
        }
        // the raw value is stored URL-encoded when it carries key=value pairs
        if (referrer.contains("="))
            referrer = URLEncoder.encode(referrer);
        if (this.referrer != null && this.referrer.length() != 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Only the first referrer is kept: once referrer_string exists, nothing is stored,
            // broadcast or reported.
            if (preferences.contains("referrer_string"))
                return;
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("referrer_string", referrer);
            boolean isPartner = false;
            boolean isReferrer = false;
            String partner = "";
            String referreruri = "";
            // Without utm_campaign in the decoded text, only referrer_string is saved, but the
            // install is still reported.
            if (this.referrer.contains("utm_campaign")) {
                // Splits on & and then =: "a=b=c" maps a to b, a bare "flag" maps to "", and a
                // repeated key keeps its last value.
                String arr[] = this.referrer.split("&");
                HashMap map = new HashMap<String, String>();
                String pairs[];
                int count = (pairs = arr).length;
                for (int j = 0; j < count; j++) {
                    String pair = pairs[j];
                    String keyValue[] = pair.split("=");
                    if (keyValue.length >= 2)
                        map.put(keyValue[0], keyValue[1]);
                    else if (keyValue.length == 1)
                        map.put(keyValue[0], "");
                }

                if (map.containsKey("utm_medium")) {
                    String utmMedium = (String) map.get("utm_medium");
                    editor1.putString("utm_medium", utmMedium);
                    // For invite, utm_content becomes the referrer extra, and it is null when that
                    // key is absent.
                    if (utmMedium.equals("invite")) {
                        referreruri = (String) map.get("utm_content");
                        editor1.putString("utm_content", referreruri);
                        isReferrer = true;
                    }
                    // The campaign counts as a partner id only if Integer.parseInt accepts it:
                    // "123" passes, while "abc" or a missing value leaves isPartner false.
                    if (utmMedium.equals("partner") || utmMedium.equals("invite")) {
                        String utmCampaign = (String) map.get("utm_campaign");
                        boolean ok = true;
                        try {
                            Integer.parseInt(utmCampaign);
                        } catch (Exception e) {
                            ok = false;
                        }
                        if (ok) {
                            partner = utmCampaign;
                            editor1.putString("utm_campaign", partner);
                            isPartner = true;
                        }
                    }
                }
                if (map.containsKey("utm_source"))
                    editor1.putString("utm_source", (String) map.get("utm_source"));
                if (map.containsKey("utm_term"))
                    editor1.putString("utm_term", (String) map.get("utm_term"));
            }
            editor1.commit();

            // The broadcast carries only the extras whose flag is set.
            if (isReferrer || isPartner) {
                Intent intent = new Intent("me.zennovex.galaxy.REFERRER");
                if (isPartner) {
                    intent.putExtra("partner", partner);
                }
                if (isReferrer) {
                    intent.putExtra("referrer", referreruri);
                }
                this.context.sendBroadcast(intent);
            }
            // 0 means Google Play services are available
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this.context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
                // The task reads only element 0 of this Context array and reports once the lookup
                // finishes.
                AdvertisingIdTask advertisingIdTask = new AdvertisingIdTask(this);
                context = this.context;

                Context objArray[] = new Context[3];
                objArray[0] = context;
                objArray[1] = null;
                objArray[2] = null;
                advertisingIdTask.execute(objArray);
            } else {
                // Without Play services the install is reported at once, with E_1 in place of an
                // id and a different event type.
                reportInstall(this.referrer, "E_1", "INSTALL_REFERRER");
            }
        }
    }
}
