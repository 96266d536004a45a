/*
 * Fetches the Google Play advertising ID on a background thread, stores it on the AcGalaxyPlanet
 * and passes it to the GalaxyApplication. A stored value that is already a real ID is reused
 * without a new lookup. Null or one of the E_ codes triggers a fresh attempt. The task returns an
 * empty string and does nothing after finishing.
 */
package me.zennovex.galaxy.activities;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import me.zennovex.galaxy.GalaxyApplication;

final class AdvertisingIdTask extends AsyncTask {

    final AcGalaxyPlanet planet;

    AdvertisingIdTask(AcGalaxyPlanet planet) {
        super();
        this.planet = planet;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        AdvertisingIdClient.Info adInfo = null;
        AcGalaxyPlanet planet = this.planet;
        // not retrieved yet, or an earlier attempt ended with an error code -> try again
        if (planet.advertisingId == null || "E_1".equals(planet.advertisingId) || "E_2".equals(planet.advertisingId)
                || "E_3".equals(planet.advertisingId) || "E_4".equals(planet.advertisingId) || "E_5".equals(planet.advertisingId)) {
            try {
                // getAdvertisingIdInfo blocks while it queries Play services, so it has to run
                // here in doInBackground rather than on the main thread.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(planet.getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException ex1) {
                planet.advertisingId = "E_1";
            } catch (GooglePlayServicesRepairableException ex2) {
                planet.advertisingId = "E_2";
            } catch (IOException ex3) {
                planet.advertisingId = "E_3";
            }

            try {
                if (adInfo != null) {
                    planet.advertisingId = adInfo.getId();
                } else {
                    planet.advertisingId = "E_4";
                }
            } catch (NullPointerException ex4) { }
        }

        ((GalaxyApplication) planet.getApplication()).setAdvertisingId(planet.advertisingId);
        // The returned value is unused, because onPostExecute ignores its argument.
        return "";
    }

    @Override
    protected final void onPostExecute(Object obj) {
    }
}
