/*
 * RxJava observer bound to the planet screen. On subscription it keeps the Disposable and reports
 * a load failure at once if the chat session has already failed. Each emitted Bundle is restored
 * into the room, user, menu, chat and browser panels, in that order.
 */
package me.zennovex.galaxy.activities;

import android.os.Bundle;

import app.chat2.ChatClient;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class PlanetStateListener implements Observer {

    final AcGalaxyPlanet planet;

    PlanetStateListener(AcGalaxyPlanet a) {
        planet = a;
    }

    @Override
    public void onComplete() {}

    @Override
    public void onSubscribe(Disposable fail) {
        planet.loadFailure = fail;
        if (planet.session.getState() == ChatClient.STATE_FAILED) {
            planet.handleLoadFailure();
        }
    }

    @Override
    public void onNext(Object state) {
        // Every emitted item must be a Bundle, or this cast throws.
        Bundle savedInstanceState = (Bundle) state;
        planet.roomPanel.restore(savedInstanceState);
        planet.userPanel.restore(savedInstanceState);
        planet.menuPanel.restore(savedInstanceState);
        planet.chatPanel.restore(savedInstanceState);
        planet.browserPanel.restore(savedInstanceState);
    }

    @Override
    public void onError(Throwable e) {}
}
