/*
 * Looks up the advertising id through Google Play services on a background thread. It then hands
 * the text result to its ReferrerTracker, which reports the install with the tracker's decoded
 * referrer. Element 0 of the params array must be a Context.
 */
package app.referrer;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdvertisingIdTask extends AsyncTask
{

    final ReferrerTracker owner;

    AdvertisingIdTask(ReferrerTracker owner)
    {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        AdvertisingIdClient.Info info = null;
        String advertisingId = "E_3";
        try
        {
            // When the lookup throws, info stays null.
            info = AdvertisingIdClient.getAdvertisingIdInfo(((Context[])params)[0].getApplicationContext());
            advertisingId = "";
        }
        catch (GooglePlayServicesNotAvailableException e) {
            advertisingId = "E_1";
        }
        catch (GooglePlayServicesRepairableException e){
            advertisingId = "E_2";
        }
        catch (IOException e){
        }
        try
        {
            // This step decides the returned text: the id when info was obtained, otherwise the
            // marker E_4.
            advertisingId = info != null ? info.getId() : "E_4";
        } catch(NullPointerException e) {
        }
        return advertisingId;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // AsyncTask runs this on the main thread, and owner.referrer is read now, not when the
        // task started.
        owner.reportInstall(owner.referrer, (String)obj, "INSTALL_REFERRER_PLUS_ADV_ID");
    }
}
