/*
 * Handles taps on the dialog's menu rows by passing each row's addon to the dialog's listener,
 * which returns whether the dialog should close.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.AdapterView;

import app.chat.MenuItemHolder2;
import app.menu.MenuItemListener;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final MenuDialogFragment owner;

	MenuItemClickListener(MenuDialogFragment owner) { this.owner = owner; }
	
    @Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
    	MenuItemHolder2 holder = (MenuItemHolder2) view.getTag();
    	MenuDialogFragment dialog = owner;
    	
    	MenuItemListener callbacks = dialog.callbacks;
    	int uid = dialog.userId;
    	MenuAddonItem addon = holder.addon;
    	boolean dismiss;
    	dismiss = callbacks.onMenuItemSelected(uid, addon.type, addon);
    	
    	// When closing, only a "showStackMsg" action survives, so "a;showStackMsg" becomes
    	// "showStackMsg" and anything else is cleared; when the dialog stays open, the list is
    	// redrawn.
    	if (dismiss) 
    	{
    		if(dialog.dismissAction != null)
    		{
    			if(dialog.dismissAction.contains("showStackMsg"))
    			{
    				String dismissAction = "showStackMsg";
    				dialog.dismissAction = dismissAction;
    			}
    			else
    			{
    				dialog.dismissAction = null;
    			}
    		}
    		dialog.dismiss();
    	} else {
    		dialog.adapter.notifyDataSetChanged();
    	}
	}
}
