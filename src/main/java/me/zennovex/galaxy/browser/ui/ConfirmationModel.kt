/*
 * Carries a confirmation dialog's KTML and two optional button labels across a Parcel.
 */
package me.zennovex.galaxy.browser.ui

import android.os.Parcel
import android.os.Parcelable

/** What a browser confirmation dialog shows: KTML and the labels of its two buttons. */
class ConfirmationModel(
    val ktml: String,
    val okButtonText: String?,
    val cancelButtonText: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written in this order, and createFromParcel reads them back in the same order; changing
        // the order on one side alone swaps the fields.
        dest.writeString(ktml)
        dest.writeString(okButtonText)
        dest.writeString(cancelButtonText)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConfirmationModel> {
            // A null ktml read back becomes an empty string, while both button labels stay
            // nullable.
            override fun createFromParcel(source: Parcel) =
                ConfirmationModel(source.readString() ?: "", source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<ConfirmationModel>(size)
        }
    }
}
