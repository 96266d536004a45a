package me.zennovex.galaxy.activities;

import app.chat3.PlayServicesChecker;
import checks.ParamChecks;
import app.device.DeviceState;
import functions.Mapper;
import lambdas.OneArgFunction;
import params.QueryParams;
import schedulers.UiScheduler;
import singles.CallableSingle;
import streams.StreamSource;

/**
 * planet is used as an AcGalaxyPlanet in loadPurchases and as a OneArgFunction in apply, so each
 * instance only supports the method that matches its type.
 */
public final class PlanetRequestMapper implements Mapper {

    public final Object planet;

    public PlanetRequestMapper(Object  planet) {
        this.planet = planet;
    }

    public final void loadPurchases() {
        AcGalaxyPlanet asyncCall = (AcGalaxyPlanet) planet;
        PlayServicesChecker playServicesChecker = new PlayServicesChecker(asyncCall.billingClient, new QueryParams());
        // The billing query runs on the fallback scheduler and its result is delivered on the UI
        // thread.
        new CallableSingle(playServicesChecker).observeOn(UiScheduler.get()).subscribeOn(DeviceState.getInstance().getFallbackCache()).subscribe(new PurchasesCallback(asyncCall));
    }

    @Override
    public final Object apply(Object obj) {
        OneArgFunction function = (OneArgFunction) planet;
        ParamChecks.checkNotNull("$tmp0", function);
        // The function must return a StreamSource or the cast fails.
        return (StreamSource) function.invoke(obj);
    }
}
