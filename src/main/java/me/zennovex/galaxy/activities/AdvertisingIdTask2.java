/*
 * Fetches the Google Play advertising id in the background for AcGalaxyBrowserStart, writing it
 * into the activity's referrer field and handing that same value to the application's
 * setAdvertisingId. The lookup is skipped when referrer already holds a value that is neither null
 * nor one of the markers E_1 to E_5. The blocking Play Services call runs in doInBackground, off
 * the main thread.
 */
package me.zennovex.galaxy.activities;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import me.zennovex.galaxy.GalaxyApplication;

final class AdvertisingIdTask2 extends AsyncTask {
    /**
     * Activity whose referrer field this task both reads and writes from the background thread.
     */
    final AcGalaxyBrowserStart start;

    AdvertisingIdTask2(AcGalaxyBrowserStart start) {
        super();
        this.start = start;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        Void[] params = (Void[]) args;
        AcGalaxyBrowserStart browserActivity = this.start;
        // Null or any of the five E_ markers means no usable id is known yet, so the lookup runs
        // again; any other value is kept and only forwarded to the application.
        if (browserActivity.referrer != null && !"E_1".equals(browserActivity.referrer) && !"E_2".equals(browserActivity.referrer) && !"E_3".equals(browserActivity.referrer) && !"E_4".equals(browserActivity.referrer) && !"E_5".equals(browserActivity.referrer)) {
            // a real value is already known
        } else {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // getAdvertisingIdInfo blocks while it talks to Play Services and must not be
                // called on the main thread, which is why it sits in doInBackground.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(browserActivity.getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                browserActivity.referrer = "E_1";
            } catch (GooglePlayServicesRepairableException e) {
                browserActivity.referrer = "E_2";
            } catch (IOException e) {
                browserActivity.referrer = "E_3";
            }
            try {
                if (adInfo != null) {
                    browserActivity.referrer = adInfo.getId();
                } else {
                    browserActivity.referrer = "E_4";
                }
            } catch (NullPointerException e) {
            }
        }
        ((GalaxyApplication) browserActivity.getApplication()).setAdvertisingId(browserActivity.referrer);
        // The empty result carries no data; the id reaches the rest of the app through the
        // activity field and the application instead.
        return "";
    }

    @Override
    protected final void onPostExecute(Object value) {
        String result = (String) value;
    }
}
