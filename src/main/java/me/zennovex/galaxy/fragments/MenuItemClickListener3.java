/*
 * Runs the action of the tapped menu row through the dialog's host, passing the item's
 * confirmation along, then dismisses the dialog.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemHolder;

final class MenuItemClickListener3 implements android.widget.AdapterView.OnItemClickListener {

    final MenuDialogFragment2 dialog;

    MenuItemClickListener3(MenuDialogFragment2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row view's tag must hold a MenuItemHolder or this cast fails, and the dialog's host
        // must be non-null.
        MenuItemHolder holder = (MenuItemHolder)view.getTag();
        dialog.host.performAction(holder.item.action, holder.item.confirmation);
        dialog.dismiss();
    }
}
