/*
 * Receives a Bundle from an RxJava stream and writes it into the remember* holders of one of two
 * activities, chosen by type: 0 means the activity is an AcAstral, and any other value means an
 * AcGalaxyPlanet. onSubscribe stores the subscription's Disposable on that activity. onNext hands
 * each emitted Bundle to restoreState, which restores each holder in turn. Completion and errors
 * are ignored.
 */
package me.zennovex.galaxy.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class ActivityCallback implements Observer {

    /**
     * Selects which activity class every method casts to; a type that does not match the real
     * activity throws ClassCastException.
     */
    public final int type;
    final AppCompatActivity activity;

    /**
     * @param type      screen
     * @param activity  context
     */
    public ActivityCallback(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
    } // not relevant

    @Override
    public final void onSubscribe(Disposable failureIntent) {
        switch (type) {
            case 0:
                ((AcAstral) activity).loadFailure = failureIntent;
                return;

            default:
                AcGalaxyPlanet planet = (AcGalaxyPlanet)activity;
                planet.subscription = failureIntent;
                // Only when the planet's mode is 2 does a fresh subscription also trigger
                // reconnect; in other modes the handle is just stored.
                if (AcGalaxyPlanet.getMode(planet) == 2) {
                    planet.reconnect();
                }
        }
    }

    @Override
    public final void onNext(Object state) {
        switch (type) {
            case 0 : restoreState((Bundle) state);
                break;

            default: restoreState((Bundle)state);
                break;
        }
    }

    /**
     * @param state persister data
     */
    public final void restoreState(Bundle state) {
        switch (type) {
            case 0:
                AcAstral astral = (AcAstral) activity;
                astral.rememberAuth.restore(state);
                astral.rememberLinks.restore(state);
                return;
            default:
                AcGalaxyPlanet planet = (AcGalaxyPlanet) activity;
                planet.rememberUser.restore(state);
                planet.rememberRooms.restore(state);
                planet.rememberInput.restore(state);
                planet.rememberScroll.restore(state);
                planet.rememberSmiles.restore(state);
        }
    }

    @Override
    public final void onError(Throwable th) {
    } // not relevant
}
