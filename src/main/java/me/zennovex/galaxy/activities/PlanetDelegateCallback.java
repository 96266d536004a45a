package me.zennovex.galaxy.activities;

import t9.StatusCallback;
import app.tips.TipsBrowserLoader;

/**
 * Forwards every status event to the tips loader and also notifies the planet once loading
 * finishes.
 */
final class PlanetDelegateCallback implements StatusCallback {
    private StatusCallback delegate;
    final AcGalaxyPlanet planet;

    public PlanetDelegateCallback(AcGalaxyPlanet session, TipsBrowserLoader tipsBrowserLoader) {
        this.planet = session;
        this.delegate = tipsBrowserLoader;
    }

    @Override // t9.StatusCallback
    public void onStarted() {
        this.delegate.onStarted();
    }

    @Override // t9.StatusCallback
    public void onFinished() {
        // The delegate hears the finish before the planet reacts to it.
        this.delegate.onFinished();
        AcGalaxyPlanet.onTipsLoaded(planet);
    }

    @Override // t9.StatusCallback
    public void onFailed(String reason) {
        this.delegate.onFailed(reason);
    }

    @Override // t9.StatusCallback
    public void onCancelled() {
        this.delegate.onCancelled();
    }
}
