/*
 * Supplies MenuAddonItem instances from a Parcel via its package-private Parcel constructor, and
 * typed arrays of a requested size.
 */
package me.zennovex.galaxy.planet;

import android.os.Parcel;
import android.os.Parcelable;

final class MenuAddonItemCreator implements Parcelable.Creator<MenuAddonItem> {
    public MenuAddonItem createFromParcel(Parcel in) {
        return new MenuAddonItem(in);
    }

    public MenuAddonItem[] newArray(int size) {
        return new MenuAddonItem[size];
    }
}
