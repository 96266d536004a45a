/*
 * When a popup menu closes, pops the last menu from the planet's popup stack and dismisses that
 * menu's parent window, if it has one.
 */
package me.zennovex.galaxy.activities;

import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

import me.zennovex.galaxy.views.GalaxyPopupMenu;

final class PopupMenuDismissListener implements PopupWindow.OnDismissListener {
    final AcGalaxyPlanet planet;

    PopupMenuDismissListener(AcGalaxyPlanet session) {
        this.planet = session;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        // Relies on the stack's last entry being the popup that just closed.
        GalaxyPopupMenu menu = this.planet.popupMenuStack.removeLast();
        ListPopupWindow parent = menu.parent;
        if (parent != null) {
            parent.dismiss();
        }
    }
}
