/*
 * Click handler for AcGalaxyPlanet with two behaviours chosen by type. Type 0 closes whatever is
 * open at the bottom: it hides the overlay, resets the input or closes the box according to the
 * bottom mode, hides the soft keyboard and clears the bottom area. Any other type dismisses the
 * open popup menu and shows a new one anchored at the clicked view.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class PlanetClickListener implements View.OnClickListener {

    public final int type;
    final AcGalaxyPlanet planet;

    /**
     * @param type declare view category
     */
    public PlanetClickListener(AcGalaxyPlanet planet, int type) {
        this.type = type;
        this.planet = planet;
    }

    @Override
    public final void onClick(View view) {
        AcGalaxyPlanet planet = this.planet;
        switch (type) {
            case 0: {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                if (planet.overlayShown) {
                    planet.overlay.hide();
                }
                if (AcGalaxyPlanet.getBottomMode(planet) == 0) {
                    planet.setInputState("inactive");
                } else if (AcGalaxyPlanet.getBottomMode(planet) == 1) {
                    planet.closeBox();
                }
                ((InputMethodManager) planet.getSystemService("input_method")).hideSoftInputFromWindow(planet.messageInput.getWindowToken(), 0);
                planet.clearBottom();
                return;
            }
            default:
                planet.popupMenu.dismiss();
                planet.showMenu(view);
        }
    }
}
