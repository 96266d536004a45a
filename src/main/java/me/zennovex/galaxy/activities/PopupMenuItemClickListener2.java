/*
 * Item-click handler for a GalaxyPopupMenu: it reads the clicked row's MenuItemHolder tag, hands
 * the item's action and confirmation to the planet activity's performAction, then dismisses the
 * menu.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.widget.AdapterView;

import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.BrowserMenuItem;
import me.zennovex.galaxy.http.ConfirmationModel;
import me.zennovex.galaxy.views.GalaxyPopupMenu;
import app.chat.MenuItemHolder;

final class PopupMenuItemClickListener2 implements AdapterView.OnItemClickListener {
    final AcGalaxyPlanet planet;
    final GalaxyPopupMenu menu;

    PopupMenuItemClickListener2(AcGalaxyPlanet activity, GalaxyPopupMenu menu) {
        this.planet = activity;
        this.menu = menu;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
        // Every row view must carry a MenuItemHolder as its tag, or the cast throws
        // ClassCastException.
        MenuItemHolder holder = (MenuItemHolder) itemView.getTag();
        BrowserMenuItem item = holder.item;
        ActionModel action = item.action;

        ConfirmationModel confirmation = item.confirmation;
        AcGalaxyPlanet planetActivity = this.planet;

        planetActivity.performAction(action, confirmation);
        // Dismissal comes after performAction returns, so the action is started while the menu is
        // still open.
        this.menu.dismiss();
    }
}
