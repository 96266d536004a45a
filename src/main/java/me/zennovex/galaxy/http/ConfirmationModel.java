/*
 * Carries a confirmation's text and its two button labels through a Parcel. The ListIcon
 * constructor copies them from the icon. writeToParcel and the Parcel constructor use the same
 * order (text, ok label, cancel label), so adding a field means changing both.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

import app.menu.ListIcon;

/**
 * Parcelable copy of a menu entry's confirmation: the text (KTML) and the two button labels.
 */
public class ConfirmationModel implements Parcelable {
    public static final Creator CREATOR = new ConfirmationModelCreator();
    public String ktml;
    public String okButtonText;
    public String cancelButtonText;

    public ConfirmationModel(String ktml, String okButtonText, String cancelButtonText) {
        this.ktml = ktml;
        this.okButtonText = okButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    public ConfirmationModel(ListIcon icon) {
        this(icon.getText(), icon.getBtnYes(), icon.getBtnNo());
    }

    ConfirmationModel(Parcel in) {
        // Arguments are evaluated left to right, which matches the order writeToParcel uses.
        this(in.readString(), in.readString(), in.readString());
    }

    public int describeContents() {
        // Nothing here needs special marshalling, so no content flags are set.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ktml);
        dest.writeString(okButtonText);
        dest.writeString(cancelButtonText);
    }
}
