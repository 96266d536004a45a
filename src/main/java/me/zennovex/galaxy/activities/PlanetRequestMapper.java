/*
 * Wraps one object and uses it in two ways. apply casts it to OneArgFunction and returns its
 * result as an ObservableSource, which lets the class serve as an RxJava mapping function.
 * loadPurchases casts it to AcGalaxyPlanet and starts a purchases query. Only the method that
 * matches the wrapped object's type works.
 */
package me.zennovex.galaxy.activities;

import app.chat3.PlayServicesChecker;
import app.device.DeviceState;
import functions.OneArgFunction;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import kotlin.jvm.internal.Intrinsics;
import params.QueryParams;

public final class PlanetRequestMapper implements Function {

    public final Object planet;

    public PlanetRequestMapper(Object  planet) {
        this.planet = planet;
    }

    public final void loadPurchases() {
        AcGalaxyPlanet asyncCall = (AcGalaxyPlanet) planet;
        PlayServicesChecker playServicesChecker = new PlayServicesChecker(asyncCall.database, new QueryParams());
        // subscribeOn runs the PlayServicesChecker on DeviceState's fallback scheduler, and
        // observeOn delivers the result to PurchasesCallback on the main thread.
        new SingleCreate<Object>(playServicesChecker).observeOn(AndroidSchedulers.mainThread()).subscribeOn(DeviceState.getInstance().getFallbackCache()).subscribe(new PurchasesCallback(asyncCall));
    }

    @Override
    public final Object apply(Object obj) {
        OneArgFunction function = (OneArgFunction) planet;
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(obj);
    }
}
