/*
 * Handles the three addon buttons and one string input for the planet activity. Each button closes
 * the drawer if it is open, asks the client for a menu item with a fixed id (10, 11 or 12 for the
 * first, second and third button) and opens it as an addon for the current page. Without a client
 * or a matching item, the click only closes the drawer. Accepted strings go to selectItem with
 * index 0.
 */
package me.zennovex.galaxy.activities;

import addons.AddonButtonsListener;
import galaxy.planet.bridge.InputCallback;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class PlanetMenuActions implements InputCallback, AddonButtonsListener {
    final AcGalaxyPlanet planet;

    public PlanetMenuActions(AcGalaxyPlanet planet) {
        this.planet = planet;
    }

    @Override
    public void onSecondAddonClick() {
        AcGalaxyPlanet planetActivity = this.planet;

        // The drawer is closed before the lookup, so it closes even when no addon is found.
        if (planetActivity.drawerOpen) {
            planetActivity.drawer.close();
        }

        if (planetActivity.client != null) {
            MenuAddonItem item = planetActivity.client.findMenuItem(11);
            if (item == null) {
                return;
            }
            // openAddon always receives 1 as its first argument, together with the current page
            // and the item's own type.
            planetActivity.openAddon(1, planetActivity.currentPage, item.type, item);
        }
    }

    @Override
    public void onThirdAddonClick() {
        AcGalaxyPlanet planetActivity = this.planet;

        if (planetActivity.drawerOpen) {
            planetActivity.drawer.close();
        }

        if (planetActivity.client != null) {
            MenuAddonItem item = planetActivity.client.findMenuItem(12);
            if (item == null) {
                return;
            }
            planetActivity.openAddon(1, planetActivity.currentPage, item.type, item);
        }
    }

    @Override
    public void onFirstAddonClick() {
        AcGalaxyPlanet planetActivity = this.planet;

        if (planetActivity.drawerOpen) {
            planetActivity.drawer.close();
        }

        if (planetActivity.client != null) {
            MenuAddonItem item = planetActivity.client.findMenuItem(10);
            if (item == null) {
                return;
            }
            planetActivity.openAddon(1, planetActivity.currentPage, item.type, item);
        }
    }

    @Override
    public void accept(String value) {
        this.planet.selectItem(0, value);
    }
}
