/*
 * Recreates PageModel objects from a Parcel through its package-private Parcel constructor, and
 * sizes PageModel arrays.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

final class PageModelCreator implements Parcelable.Creator<PageModel> {
    public PageModel createFromParcel(Parcel in) {
        return new PageModel(in);
    }

    public PageModel[] newArray(int size) {
        return new PageModel[size];
    }
}
