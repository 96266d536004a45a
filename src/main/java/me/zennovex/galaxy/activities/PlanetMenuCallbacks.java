/*
 * Navigation callbacks from the planet's menu. Emotions toggles the emotion panel, settings and
 * balance open the client's menu items 12 and 11, and item clicks open the chosen navigation
 * entry. Each dismisses a shown hint popup first, except an item click of type 108.
 */
package me.zennovex.galaxy.activities;

import app.chat.NavCallback;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class PlanetMenuCallbacks implements NavCallback {
    final AcGalaxyPlanet planet;

    PlanetMenuCallbacks(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // app.chat.NavCallback
    public void onEmotionClick() {
        if (planet.hintShown) {
            planet.hintPopup.dismiss();
        }
        planet.toggleEmotions();
    }

    @Override // app.chat.NavCallback
    public void onSettingsClick() {
        if (planet.hintShown) {
            planet.hintPopup.dismiss();
        }
        // Without a client, or when item 12 is not found, the click does nothing beyond dismissing
        // the hint.
        if (planet.client != null) {
            MenuAddonItem menuAddonItem = planet.client.findMenuItem(12);
            if (menuAddonItem == null) {
                return;
            }
            AcGalaxyPlanet session = planet;
            // Opened with first argument 1 and the current page, the same call shape used for the
            // other entries.
            session.openMenuItem(1, session.currentPage, menuAddonItem.type, menuAddonItem);
        }
    }

    @Override // app.chat.NavCallback
    public void onBalanceClick() {
        if (planet.hintShown) {
            planet.hintPopup.dismiss();
        }
        // Same guard as settings, looking up item 11 instead.
        if (planet.client != null) {
            MenuAddonItem menuAddonItem = planet.client.findMenuItem(11);
            if (menuAddonItem == null) {
                return;
            }
            AcGalaxyPlanet session = planet;
            session.openMenuItem(1, session.currentPage, menuAddonItem.type, menuAddonItem);
        }
    }

    @Override // app.chat.NavCallback
    public void onItemClick(int itemId) {
        AcGalaxyPlanet session = planet;
        MenuAddonItem addon = session.navigationMenu.getItemAt(itemId);
        // Type 108 only expands the menu and returns before the hint is dismissed and before the
        // item is remembered.
        if (addon.type == 108) {
            session.navigationMenu.setExpanded(true);
            return;
        }
        if (planet.hintShown) {
            planet.hintPopup.dismiss();
        }
        // The item is remembered before it is opened.
        AcGalaxyPlanet.rememberMenuItem(planet, addon);
        AcGalaxyPlanet session2 = planet;
        session2.openMenuItem(1, session2.currentPage, addon.type, addon);
    }
}
