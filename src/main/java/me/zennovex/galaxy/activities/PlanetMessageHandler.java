/*
 * Handles billing messages for AcGalaxyPlanet on the handler's thread, reading and updating the
 * planet's billing helper, database, pending product and payment presenter. Three message codes
 * are acted on. Every message, known or not, returns true, so the Handler's own handleMessage
 * never runs.
 */
package me.zennovex.galaxy.activities;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.chat3.PlayServicesChecker;
import app.device.DeviceState;
import app.stats.StatsLogger;
import billing.PurchaseRequest;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import messages.MessageAction;
import purchases.PurchaseAction;
import me.zennovex.galachat.R;

final class PlanetMessageHandler implements Handler.Callback {

    final AcGalaxyPlanet planet;

    PlanetMessageHandler(AcGalaxyPlanet planet) {
        super();

        this.planet = planet;
    }

    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        switch (what) {
            // With arg2 0, a purchase request is built from obj's string and saved in the
            // background through PurchaseAction, and the purchase is consumed right away without
            // waiting for the save; any other arg2 is ignored.
            case 98768:
                if (message.arg2 == 0) {
                    PurchaseRequest purchaseData = planet.billingHelper.buildRequest((String) message.obj);

                    PurchaseAction load = new PurchaseAction(purchaseData);

                    new SingleCreate(new PlayServicesChecker(planet.database, load)).subscribeOn(Schedulers.io())
                            .observeOn(DeviceState.getInstance().getFallbackCache())
                            .subscribe(new PurchaseSaveCallback());

                    planet.billingHelper.consume((String) message.obj);
                }
                break;
            case 98769:
                // Default error text, replaced by obj's text when arg1 is 0 and obj is non-null.
                String result = planet.getString(R.string.CLIENT_TEXT_480);

                int arg1 = message.arg1;

                // arg1 of 1 starts the purchase of pendingProductId for the current user and
                // leaves the payment open; an IllegalStateException is logged to StatsLogger.
                if (arg1 == 1) {
                    try {
                        Log.v("CHECK_CHECK", planet.pendingProductId);

                        planet.billingHelper.setUserId(String.valueOf(planet.userId));
                        planet.billingHelper.purchase(planet, planet.pendingProductId);
                    } catch (IllegalStateException e) {
                        StatsLogger.getInstance().log(e.toString());
                    }

                    break;
                }

                if (arg1 == 0 && message.obj != null) {
                    result = message.obj.toString();
                }

                // Every other arg1 shows the error and ends the presenter's payment.
                AcGalaxyPlanet.showPaymentError(planet, result);

                if (planet.paymentPresenter != null)
                    planet.paymentPresenter.onPaymentFinished(null);

                break;
            case 98770:
                // A nonzero arg2 only ends the payment.
                if (message.arg2 != 0) {
                    if (planet.paymentPresenter != null) {
                        planet.paymentPresenter.onPaymentFinished(null);
                    }

                    return true;
                }

                // obj's text is stored in the background through MessageAction; a
                // ClassCastException is swallowed and the payment still ends.
                try {
                    String str = message.obj.toString();

                    MessageAction load = new MessageAction(str, 1);

                    new SingleCreate<Object>(new PlayServicesChecker(planet.database, load)).subscribeOn(Schedulers.io())
                            .observeOn(DeviceState.getInstance().getFallbackCache())
                            .subscribe(new BooleanCallback());
                } catch (ClassCastException e) {
                }

                if (planet.paymentPresenter != null) {
                    planet.paymentPresenter.onPaymentFinished(null);
                }

                break;
            default:
                break;
        }

        return true;
    }
}
