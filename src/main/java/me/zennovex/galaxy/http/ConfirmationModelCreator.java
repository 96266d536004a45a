/*
 * Recreates ConfirmationModel objects from a Parcel through their Parcel constructor, and supplies
 * empty arrays of the requested size.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfirmationModelCreator implements Parcelable.Creator<ConfirmationModel> {
    public ConfirmationModel createFromParcel(Parcel in) {
        return new ConfirmationModel(in);
    }

    public ConfirmationModel[] newArray(int size) {
        return new ConfirmationModel[size];
    }
}
