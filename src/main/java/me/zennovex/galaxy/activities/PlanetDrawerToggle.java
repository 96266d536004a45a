/*
 * Drawer toggle that ties the planet activity's toolbar to its drawer. During slides it reports
 * movement and records whether the drawer is at all visible. On open it clears the keyboard,
 * overlays, the active panel and the expanded menu, refreshes the drawer menu, resyncs the
 * indicator and notifies the drawer fragment. On close it only refreshes, resyncs and notifies.
 */
package me.zennovex.galaxy.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

final class PlanetDrawerToggle extends ActionBarDrawerToggle {
    final AcGalaxyPlanet planet;

    PlanetDrawerToggle(AcGalaxyPlanet session, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        // One string serves as both the open and the close description.
        super(activity, drawerLayout, toolbar, me.zennovex.galachat.R.string.planet_drawer, me.zennovex.galachat.R.string.planet_drawer);
        this.planet = session;
    }

    // Called while the drawer slides
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        planet.onDrawerMoved();
        // Any offset above 0 counts as visible, so a drawer just starting to open sets
        // drawerVisible true; only a fully closed drawer at 0.0 clears it.
        planet.drawerVisible = slideOffset > 0.0f;
        super.onDrawerSlide(drawerView, slideOffset);
    }

    // Called when the drawer has opened
    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening clears the keyboard, overlays and any active panel before the menu is collapsed
        // and refreshed.
        InputMethodManager imm = (InputMethodManager) planet.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(planet.inputView.getWindowToken(), 0);
        planet.dismissOverlays();
        if (planet.activePanel != null) {
            planet.activePanel.hide();
        }
        planet.menuController.collapse();
        planet.updateDrawerMenu();
        // syncState redraws the toolbar indicator to match the drawer after the menu update.
        syncState();
        // The fragment is optional, so a null drawerFragment skips the notification.
        if (planet.drawerFragment != null) {
            planet.drawerFragment.onDrawerOpened();
        }
        super.onDrawerOpened(drawerView);
    }

    // Called when the drawer has closed
    @Override
    public void onDrawerClosed(View drawerView) {
        planet.updateDrawerMenu();
        syncState();
        if (planet.drawerFragment != null) {
            planet.drawerFragment.onDrawerClosed();
        }
        super.onDrawerClosed(drawerView);
    }
}
