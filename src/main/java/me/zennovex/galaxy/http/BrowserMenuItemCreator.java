/*
 * Parcelable creator for BrowserMenuItem: createFromParcel calls the item's protected Parcel
 * constructor, and newArray sizes a plain array.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

final class BrowserMenuItemCreator implements Parcelable.Creator<BrowserMenuItem> {
    public BrowserMenuItem createFromParcel(Parcel in) {
        return new BrowserMenuItem(in);
    }

    public BrowserMenuItem[] newArray(int size) {
        return new BrowserMenuItem[size];
    }
}
