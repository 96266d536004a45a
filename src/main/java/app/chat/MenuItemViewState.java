/*
 * Plain holder pairing a menu item with the image and title views that show it.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

import me.zennovex.galaxy.planet.MenuAddonItem;

public final class MenuItemViewState {
	public MenuAddonItem item;
	public ImageView imageView;
	public TextView titleView;
}
