/*
 * Routes two UI callbacks to its activity: a picked smiley is inserted into an AcGalaxyPlanet's
 * chat view, and an accepted URL makes an AcAstral join a planet with index 0.
 */
package me.zennovex.galaxy.activities;

import androidx.appcompat.app.AppCompatActivity;

import galaxy.planet.bridge.InputCallback;
import app.chat.SmileyListener;

final class ActivityListener implements SmileyListener, InputCallback {

    final AppCompatActivity activity;

    public ActivityListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSmileyPicked(String smile) {
        AcGalaxyPlanet planet = (AcGalaxyPlanet) activity;
        if (planet.chatView != null) {
            planet.chatView.insertText(smile);
        }
    }

    @Override
    public final void accept(String url) {
        ((AcAstral) activity).joinPlanet(0, url);
    }
}
