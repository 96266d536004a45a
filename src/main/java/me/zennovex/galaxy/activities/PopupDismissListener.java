/*
 * When a popup closes, pops the newest entry off the planet's popupStack and dismisses that
 * entry's parent list popup, if it has one.
 */
package me.zennovex.galaxy.activities;

import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final AcGalaxyPlanet planet;

    PopupDismissListener(AcGalaxyPlanet a) {
        planet = a;
    }

    @Override
    public void onDismiss() {
        ListPopupWindow parent = planet.popupStack.removeLast().parent;
        if (parent != null) {
            parent.dismiss();
        }
    }
}
