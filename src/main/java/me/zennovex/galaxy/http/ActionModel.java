/*
 * Carries a menu action's four strings through a Parcel. The ListAction constructor copies them
 * from the action. writeToParcel writes them in field order, and the Parcel constructor reads them
 * back in that same order, so the two must change together. CREATOR is the Creator that Parcelable
 * needs to rebuild instances.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

import app.menu.ListAction;

/**
 * Parcelable copy of a menu entry's action: verb (method), href (value), history and post data.
 */
public class ActionModel implements Parcelable {
    public static final Creator CREATOR = new ActionModelCreator();
    public String method;
    public String value;
    public String history;
    public String data;

    public ActionModel(String method, String value, String history, String data) {
        this.method = method;
        this.value = value;
        this.history = history;
        this.data = data;
    }

    public ActionModel(ListAction action) {
        this(action.getAction(), action.getHref(), action.getHistory(), action.getData());
    }

    ActionModel(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order: method,
        // value, history, data.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(value);
        dest.writeString(history);
        dest.writeString(data);
    }
}
