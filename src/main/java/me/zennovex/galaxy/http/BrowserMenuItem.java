/*
 * Carries one menu entry (label, summary, action and an optional confirmation) through a Parcel.
 * An entry can be built from plain values, from a MenuItem2, or from a Parcel via
 * BrowserMenuItemCreator.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

import app.menu.MenuItem2;

public class BrowserMenuItem implements Parcelable {
    public static final Creator CREATOR = new BrowserMenuItemCreator();
    public String label;
    public String summary;
    public ActionModel action;
    public ConfirmationModel confirmation;

    public BrowserMenuItem(String label, String summary, ActionModel action, ConfirmationModel confirmation) {
        this.label = label;
        this.summary = summary;
        this.action = action;
        this.confirmation = confirmation;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor: two strings, then the action
     * parcelable, then the confirmation parcelable. A null confirmation is written as null and
     * comes back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(summary);
        dest.writeParcelable(action, flags);
        dest.writeParcelable(confirmation, flags);
    }

    public BrowserMenuItem(MenuItem2 item) {
        label = item.getText();
        // The summary field is filled from the item's icon value, not from a text value.
        summary = item.getIcon();
        action = new ActionModel(item.getAction());
        // When the source item has no confirmation, the confirmation field stays null.
        if (item.getConfirmation() != null) {
            confirmation = new ConfirmationModel(item.getConfirmation());
        }
    }

    protected BrowserMenuItem(Parcel in) {
        label = in.readString();
        summary = in.readString();
        action = (ActionModel) in.readParcelable(ActionModel.class
                .getClassLoader());
        confirmation = (ConfirmationModel) in
                .readParcelable(ConfirmationModel.class.getClassLoader());
    }
}
