/*
 * Describes one menu entry by its parent and own id, icon, type, mask, priority, action, options,
 * text and a coloured tag, and moves part of it through a Parcel. Three constructors chain into
 * the seven-argument one. writeToParcel and the Parcel constructor share a fixed order.
 * StyledText, payload, hint, subtitle, sortOrder, enabled, extraFlags and flags are not parceled,
 * so a rebuilt copy holds their defaults.
 */
package me.zennovex.galaxy.planet;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import app.config.ChatMessage;

public class MenuAddonItem implements Parcelable {

    public int parentId;
    public int id;
    public int icon;
    public int type;
    public int mask;
    public int priority;
    public String action;
    public String[] options;
    public String text;
    public SpannableString styledText;
    public String tag;
    public int tagColor;
    public ChatMessage payload;
    public String hint;
    public String subtitle;
    public int sortOrder;
    public boolean enabled;
    public int extraFlags;
    public int flags = 0;

    public MenuAddonItem() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The last value printed is extraFlags, shown without a name.
     */
    public String toString() {
        return "[parent=" + parentId + ";" + "id=" + this.id + ";icon="
                + icon + ";type=" + type + ";action=" + action + ";mask="
                + mask + ";priority=" + priority + ";text=" + text + ";"
                + extraFlags + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The six ints are written as one array in this order. The reader allocates exactly six
        // slots and maps them back by index, so a field added here needs the same change there.
        int[] ints = {parentId, id,
                icon, type, mask, priority};
        dest.writeIntArray(ints);
        dest.writeString(action);
        // A null or empty options array is written as a count of 0 with no array, and reads back
        // as null.
        dest.writeInt(options != null ? options.length : 0);
        if (options != null && options.length > 0) {
            dest.writeStringArray(options);
        }
        dest.writeString(text);
        // Tag and tagColor travel inside a Bundle. A null tag reads back as null.
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putInt("tagColor", tagColor);
        dest.writeBundle(bundle);
    }

    public MenuAddonItem(int parentId, int id, int icon, int type,
                         String action, int priority, String text) {
        this.parentId = parentId;
        this.id = id;
        this.icon = icon;
        this.type = type;
        this.action = action;
        this.priority = priority;
        this.text = text;
    }

    public MenuAddonItem(int type, int priority, String text, int extraFlags) {
        // Chains to the seven-argument constructor with parentId, id and icon set to 0 and an
        // empty action.
        this(0, 0, 0, type, "", priority, text);
        this.extraFlags = extraFlags;
    }

    public MenuAddonItem(int parentId, int id, int icon, int type,
                         String action, int mask, int priority, String text) {
        this(parentId, id, icon, type, action, priority, text);
        this.mask = mask;
    }

    public static final Creator CREATOR = new MenuAddonItemCreator();

    MenuAddonItem(Parcel in) {
        int[] ints = new int[6];
        in.readIntArray(ints);
        parentId = ints[0];
        id = ints[1];
        icon = ints[2];
        type = ints[3];
        mask = ints[4];
        priority = ints[5];
        action = in.readString();
        int optionsCount = in.readInt();
        if (optionsCount != 0) {
            options = new String[optionsCount];
            in.readStringArray(options);
        }
        text = in.readString();
        Bundle bundle = in.readBundle(getClass()
                .getClassLoader());
        tag = bundle.getString("tag");
        tagColor = bundle.getInt("tagColor");
    }

}
