/*
 * Status callback that wraps the tips browser loader. Every event is passed to the loader first;
 * on show, the planet activity is also told the tips have loaded.
 */
package me.zennovex.galaxy.activities;

import app.pageview.StatusCallback;
import app.tips.TipsBrowserLoader;

final class PlanetDelegateCallback implements StatusCallback {
    /**
     * Typed as the interface, so the loader is reached only through StatusCallback methods.
     */
    private StatusCallback delegate;
    final AcGalaxyPlanet planet;

    public PlanetDelegateCallback(AcGalaxyPlanet session, TipsBrowserLoader tipsBrowserLoader) {
        this.planet = session;
        this.delegate = tipsBrowserLoader;
    }

    @Override // app.pageview.StatusCallback
    public void onHide() {
        this.delegate.onHide();
    }

    @Override // app.pageview.StatusCallback
    public void onShow() {
        this.delegate.onShow();
        // Runs after the loader's own onShow has returned.
        AcGalaxyPlanet.onTipsLoaded(planet);
    }

    @Override // app.pageview.StatusCallback
    public void onMessage(String reason) {
        this.delegate.onMessage(reason);
    }

    @Override // app.pageview.StatusCallback
    public void onReset() {
        this.delegate.onReset();
    }
}
