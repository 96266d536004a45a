/*
 * Handles taps in the tabbed menu list. Folder entries open their group in the adapter. Other
 * entries go to the menu controller, whose answer decides whether the menu closes or only redraws.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemHolder2;
import app.menu.MenuItemListener;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class MenuItemClickListener2 implements AdapterView.OnItemClickListener {
    final TabbedMenuFragment owner;

    MenuItemClickListener2(TabbedMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        MenuItemHolder2 holder = (MenuItemHolder2) view.getTag();
        MenuAddonItem addon = holder.addon;
        boolean isFolder = addon.type == 0 || (addon.type == 4 && addon.id == 217);
        if (isFolder) {
            if (!this.owner.adapter.enterGroup(addon.id)) {
                int groupId = addon.id;
            }
        } else {
            MenuItemListener listener = this.owner.menuController;
            int tabLevel = this.owner.tabLevel;
            MenuAddonItem item = holder.addon;
            // A true result closes the menu; false keeps it open and redraws the list.
            if (listener.onMenuItemSelected(tabLevel, item.type, item)) {
                if (this.owner.pendingAction != null) {
                    // Before closing, pendingAction is collapsed: a list that contains
                    // showStackMsg, such as a;showStackMsg, becomes just showStackMsg, and
                    // anything else is dropped, so only that action can reach the activity on
                    // dismiss.
                    if (!this.owner.pendingAction.contains("showStackMsg")) {
                        this.owner.pendingAction = null;
                    } else {
                        this.owner.pendingAction = "showStackMsg";
                    }
                }
                this.owner.dismiss();
            } else {
                this.owner.adapter.notifyDataSetChanged();
            }
        }
    }
}
