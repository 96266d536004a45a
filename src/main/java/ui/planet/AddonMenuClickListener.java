/*
 * Handles a tap on a menu list row by reading the row's view tag, passing the item to the
 * fragment's menu listener, then closing the dialog.
 */
package ui.planet;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemViewState;

final class AddonMenuClickListener implements AdapterView.OnItemClickListener {

    final MenuDialogFragment fragment;

    AddonMenuClickListener(MenuDialogFragment fr){

        this.fragment = fr;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Every row view must carry a MenuItemViewState tag; any other tag makes this cast throw
        // ClassCastException.
        MenuItemViewState menuItem = (MenuItemViewState) view.getTag();
        // The first argument is always 0, whatever the position or id.
        fragment.menuListener.onMenuItemSelected(0, menuItem.item.type, menuItem.item);
        fragment.dismiss();
    }

}
