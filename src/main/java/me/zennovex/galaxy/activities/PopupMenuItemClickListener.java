/*
 * Click handler for the planet's popup menu. It reads the clicked row's addon item from the view
 * tag and passes type 9 to the search handler, together with the search anchor and the row view.
 * Every other type goes to the generic addon handler, and the menu is then dismissed.
 */
package me.zennovex.galaxy.activities;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemHolder2;
import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.views.GalaxyPopupMenu;

final class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {

    final AcGalaxyPlanet planet;
    final GalaxyPopupMenu menu;

    PopupMenuItemClickListener(AcGalaxyPlanet planet, GalaxyPopupMenu menu) {
        this.planet = planet;
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        MenuItemHolder2 menuViewHolder = (MenuItemHolder2) view.getTag();
        MenuAddonItem item = menuViewHolder.addon;
        int type = item.type;
        if (type == 9) {
            planet.onSearchAddon(planet.searchAnchor, type, item, view);
        } else {
            planet.onMenuAddon(type, item);
        }
        menu.dismiss();
    }
}
