/*
 * Mutable holder for one menu row's views, including its toggle switch, together with a
 * MenuAddonItem reference.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import me.zennovex.galaxy.planet.MenuAddonItem;

public final class MenuItemHolder2 {

	public TextView titleView;

	public TextView summaryView;

	public ImageView iconView;

	public ImageView arrowView;

	public SwitchCompat toggle;
	public MenuAddonItem addon;
}
