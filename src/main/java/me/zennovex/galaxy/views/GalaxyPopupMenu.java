/*
 * A ListPopupWindow that keeps a public reference, parent, to another menu of the same type
 * supplied at construction.
 */
package me.zennovex.galaxy.views;

import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.ListPopupWindow;

public class GalaxyPopupMenu extends ListPopupWindow {
    public GalaxyPopupMenu parent;

    public GalaxyPopupMenu(ContextThemeWrapper wrapper, GalaxyPopupMenu parent) {
        super(wrapper);
        this.parent = parent;
    }
}
