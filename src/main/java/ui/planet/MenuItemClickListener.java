/*
 * Handles a tap on a menu row by passing the row's addon item to the sheet's action handler; if
 * the handler reports it as consumed the sheet is hidden, otherwise the list is redrawn.
 */
package ui.planet;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemHolder2;
import app.menu.MenuItemListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import me.zennovex.galaxy.planet.MenuAddonItem;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final MenuSheetFragment fragment;

    MenuItemClickListener(MenuSheetFragment fragment){

        this.fragment = fragment;
    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MenuItemHolder2 menuItem = (MenuItemHolder2) view.getTag();
        MenuSheetFragment menuSheetFragment = fragment;
        MenuItemListener menuItemListener = menuSheetFragment.actionHandler;
        int userId = menuSheetFragment.userId;
        MenuAddonItem menuAddonItem = menuItem.addon;
        if (menuItemListener.onMenuItemSelected(userId, menuAddonItem.type, menuAddonItem)) {
            String str = menuSheetFragment.dismissAction;
            // Leaves dismissAction as exactly showStackMsg when it was null or already contained
            // it, and clears it otherwise, e.g. "a;showStackMsg" becomes "showStackMsg" while "a"
            // becomes null.
            if (str != null) {
                if (!str.contains("showStackMsg")) {
                    menuSheetFragment.dismissAction = null;
                } else {
                    menuSheetFragment.dismissAction = "showStackMsg";
                }
            } else {
                menuSheetFragment.dismissAction = "showStackMsg";
            }
            menuSheetFragment.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            menuSheetFragment.targetState = BottomSheetBehavior.STATE_HIDDEN;
            return;
        }
        // An unhandled selection only refreshes the rows so they can show any changed item state.
        menuSheetFragment.adapter.notifyDataSetChanged();
    }

}
