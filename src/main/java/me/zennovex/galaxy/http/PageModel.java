/*
 * Holds one page's URL, name, referrer, scroll position, cookies, headers and flags, and exports
 * part of this state as JSON or through a Parcel. toJson writes only url, headers, history,
 * scripts and orientation. writeToParcel and the Parcel constructor share a fixed field order that
 * must stay in step. Label, orientation and cacheEnabled never cross the Parcel, so a rebuilt copy
 * has orientation 0 and cacheEnabled true.
 */
package me.zennovex.galaxy.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.collection.ArrayMap;

public class PageModel implements Parcelable {
    public String url;
    public String name;
    public String label;
    public String referrer;
    public int scrollX, scrollY;
    public ArrayMap<String, String> cookies;
    public ArrayMap<String, String> headers;
    public boolean cacheEnabled = true;
    public boolean history = false;
    public boolean scripts = false;
    public int orientation;
    public long lastAccess;

    /**
     * Both maps start empty so the JSON and Parcel writers can call size() without null checks.
     */
    public PageModel(String pageUrl) {
        url = pageUrl;
        cookies = new ArrayMap<>();
        headers = new ArrayMap<>();
    }

    public String toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("url", url);

            JSONObject headersJson = new JSONObject();
            // If adding one header fails, only the header loop stops. The headers already added
            // and the later top-level keys are still written.
            try {
                for (int i = 0; i < headers.size(); i++) {
                    headersJson.put(headers.keyAt(i),
                            headers.valueAt(i));
                }
            } catch (JSONException excep) {
            }
            data.put("headers", headersJson);

            data.put("history", history);
            data.put("scripts", scripts);
            data.put("orientation", orientation);
        } catch (JSONException e) {
        }
        return data.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Null strings are written as empty. The reader turns an empty name or referrer back into
        // null, but an empty url stays empty.
        out.writeString(url == null ? "" : url);
        out.writeString(name == null ? "" : name);
        out.writeString(referrer == null ? "" : referrer);
        out.writeInt(this.scrollX);
        out.writeInt(this.scrollY);

        // Each map is written as its count and, only when the count is above zero, as a names
        // array followed by a values array. For example, {sid=abc} is written as 1, [sid], [abc].
        out.writeInt(cookies.size());
        if (cookies.size() > 0) {
            String[] cookieNames = new String[cookies.size()];
            String[] cookieValues = new String[cookies.size()];
            for (int i = 0; i < cookies.size(); i++) {
                String name = cookies.keyAt(i);
                String value = cookies.valueAt(i);
                // A null key and an empty key both arrive as the empty key, so when reading, the
                // later of the two overwrites the earlier one.
                cookieNames[i] = name == null ? "" : name;
                cookieValues[i] = value == null ? "" : value;
            }
            out.writeStringArray(cookieNames);
            out.writeStringArray(cookieValues);
        }

        out.writeInt(headers.size());
        if (headers.size() > 0) {
            String[] headerNames = new String[headers.size()];
            String[] headerValues = new String[headers.size()];
            for (int i = 0; i < headers.size(); i++) {
                String name = headers.keyAt(i);
                String value = headers.valueAt(i);
                headerNames[i] = name == null ? "" : name;
                headerValues[i] = value == null ? "" : value;
            }
            out.writeStringArray(headerNames);
            out.writeStringArray(headerValues);
        }

        out.writeByte((byte) (history ? 1 : 0));
        out.writeByte((byte) (scripts ? 1 : 0));
        // The current time is written here, not the lastAccess field, so the rebuilt copy's
        // lastAccess is the moment the object was parceled.
        out.writeLong(System.currentTimeMillis());
    }

    public static final Creator CREATOR = new PageModelCreator();

    PageModel(Parcel in) {
        this.url = "";
        this.name = "";
        this.cookies = new ArrayMap<>();
        this.headers = new ArrayMap<>();
        // A null Parcel yields an object whose url and name are empty strings, whose maps are
        // empty, and whose other fields keep their defaults.
        if (in == null) {
            return;
        }
        this.url = in.readString();
        this.name = in.readString();
        if (this.name == null || this.name.length() == 0) {
            this.name = null;
        }
        this.referrer = in.readString();
        if (this.referrer == null || this.referrer.length() == 0) {
            this.referrer = null;
        }
        this.scrollX = in.readInt();
        this.scrollY = in.readInt();
        int cookieCount = in.readInt();
        // The arrays are read only for a positive count, matching the writer, which skips them
        // when the count is zero.
        if (cookieCount > 0) {
            String[] cookieNames = new String[cookieCount];
            String[] cookieValues = new String[cookieCount];
            in.readStringArray(cookieNames);
            in.readStringArray(cookieValues);
            for (int i = 0; i < cookieCount; i++) {
                cookies.put(cookieNames[i], cookieValues[i]);
            }
        }
        int headerCount = in.readInt();
        if (headerCount > 0) {
            String[] headerNames = new String[headerCount];
            String[] headerValues = new String[headerCount];
            in.readStringArray(headerNames);
            in.readStringArray(headerValues);
            for (int i = 0; i < headerCount; i++) {
                headers.put(headerNames[i], headerValues[i]);
            }
        }
        this.history = (in.readByte() == 0) ? false : true;
        this.scripts = (in.readByte() == 0) ? false : true;
        lastAccess = in.readLong();
    }

}
