// Stand-in: the photo callback of Facebook's Open Graph JSON helper (dropped from the served SDK),
// used by app.measurement.AppUtils.toJsonValue.
package com.facebook.share.internal;

import com.facebook.share.model.SharePhoto;

import org.json.JSONObject;

public final class OpenGraphJSONUtility {
    public interface PhotoJSONProcessor {
        JSONObject toJSONObject(SharePhoto photo);
    }
}
