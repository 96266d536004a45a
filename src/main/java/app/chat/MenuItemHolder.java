/*
 * Tag object that BrowserMenuAdapter attaches to each inflated row, caching its icon, label and
 * the bound item.
 */
package app.chat;

import android.widget.ImageView;
import android.widget.TextView;

import me.zennovex.galaxy.http.BrowserMenuItem;

public final class MenuItemHolder {
    public BrowserMenuItem item;
    public ImageView icon;
    public TextView text;
}
