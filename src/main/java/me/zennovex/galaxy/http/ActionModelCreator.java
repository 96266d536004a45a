/*
 * Rebuilds ActionModel instances from a Parcel by handing the Parcel to ActionModel's own Parcel
 * constructor, and allocates typed arrays of a requested size.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionModelCreator implements Parcelable.Creator<ActionModel> {
    public ActionModel createFromParcel(Parcel in) {
        return new ActionModel(in);
    }

    public ActionModel[] newArray(int size) {
        return new ActionModel[size];
    }
}
